package com.selmero.sdk_annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Marks a field that the target's "$$FotaInject" companion class fills.
 */
@Target(ElementType.FIELD)
public @interface Inject {
}
