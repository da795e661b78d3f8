package permissions.dispatcher;

/**
 * Stand-in for PermissionsDispatcher's PermissionRequest, which no registry serves: what a
 * rationale dialog does with the user's answer, ask again (proceed) or give up (cancel).
 */
public interface PermissionRequest {

    void proceed();

    void cancel();
}
