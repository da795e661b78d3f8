/*
 * Package-private subclass of CallbackAdapter that declares no members.
 */
package com.selmero.download;

final class DownloadWorker extends CallbackAdapter {
}
