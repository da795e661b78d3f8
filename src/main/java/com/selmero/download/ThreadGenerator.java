/*
 * Splits one download into byte-range segments for parallel transfer. If the directory isn't
 * writable, the size is unknown, space is short or preallocation fails, it returns a single
 * whole-file segment with a negative status. An existing data file without its mark file is either
 * reported complete or deleted. A new file is preallocated and marked, then segments come from
 * saved progress or from dividing the size by the CPU count within configured bounds.
 */
package com.selmero.download;

import com.selmero.log.Logger;
import com.selmero.download.model.DownloadProgress;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Describe   : 根据当前CPU的个数生成下载线程
 */
public final class ThreadGenerator {

    private static String TAG = "DownThreadGenerator";
    /**
     * Read once at class load; sets how many pieces a large file is first divided into before
     * clamping.
     */
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();

    /**
     * 返回一个包含各个子下载任务的列表
     *
     * @return 子下载任务的列表
     */
    public static List<DownloadSegment> generateThreads(DownloadInfo model) {
        List<DownloadSegment> downloadSegments = new ArrayList<>();
        // getParentFile must be non-null, so file_path needs a directory part.
        File raf = new File(model.file_path);
        //判断存放路径是否可用
        if (!DownloadUtils.isDirWritable(raf.getParentFile().getAbsolutePath())) {
            DownloadSegment thread = new DownloadSegment(model, 0, model.file_size);
            // Failures still return one whole-file segment, so the caller gets a non-empty list
            // and reads the status from it.
            thread.downloadInfo.download_status = -3;
            downloadSegments.add(thread);
            return downloadSegments;
        }
        // 请求服务器获取文件大小
        if (model.file_size == 0) {
            // Only a zero size triggers a network request; a stored size is used as is.
            model.file_size = DownloadUtils.fetchContentLength(model.url);
        }
        // Catches both the -1 fetch failure and a server reporting zero bytes.
        if (model.file_size <= 0) {
            DownloadSegment thread = new DownloadSegment(model, 0, model.file_size);
            thread.downloadInfo.download_status = -4;
            Logger.logFormat(TAG, "gen_down_thread() url = %s read size error. Auto remove this task.", model.url);
            downloadSegments.add(thread);
            return downloadSegments;
        }

        // 如果文件存在, 且完整
        if (raf.exists() && !getMarkFile(model).exists()) {
            if (raf.length() == model.file_size) {
                DownloadSegment thread = new DownloadSegment(model, 0, model.file_size);
                thread.setCompleted(true);
                downloadSegments.add(thread);
                return downloadSegments;
            } else {
                raf.delete();
            }
        }

        // 如果文件不存在
        if (!raf.exists()) {
            //存储空间剩余空间
            long freeSpace = DownloadUtils.getAvailableSpace(model.file_path);
            // Requires 10% headroom: a 1000-byte file needs at least 1100 bytes free; -1 skips the
            // check.
            if (freeSpace != -1 && freeSpace < model.file_size * 1.1) {
                DownloadSegment thread = new DownloadSegment(model, 0, model.file_size);
                thread.downloadInfo.download_status = -3;
                downloadSegments.add(thread);
                return downloadSegments;
            }
            DownloadUtils.prepareFileDir(model);
            // 随机写文件
            RandomAccessFile accessFile = null;
            try {
                accessFile = new RandomAccessFile(model.file_path, "rw");
                // Preallocating the full size lets each segment seek to its range and write in any
                // order.
                accessFile.setLength(model.file_size);
                // 写标识文件
                if (!getMarkFile(model).createNewFile())
                    Logger.log(TAG, "gen_threads() e = " + "创建标识文件失败.");
            } catch (Exception e) {
                Logger.log(TAG, "gen_threads() e = " + e);
                DownloadSegment thread = new DownloadSegment(model, 0, model.file_size);
                thread.downloadInfo.download_status = -3;
                downloadSegments.add(thread);
                return downloadSegments;
            } finally {
                // Closed in finally so the handle is released on the error return too.
                if (accessFile != null) try {
                    accessFile.close();
                } catch (IOException e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }

        //断点续传
        if (DownloadConfig.segmentInfoEnabled && model.getSegmentDownInfos() != null && model.getSegmentDownInfos().size() > 0) {
            // 初始化线程进度数据
            for (DownloadProgress p : model.getSegmentDownInfos()) {
                // Saved records hold start and end, so length is end minus start; each segment
                // keeps its saved status and path.
                downloadSegments.add(new DownloadSegment(model,
                        p.getStart(), p.getEnd() - p.getStart(),
                        p.getStatus(), p.getPath()));
            }
        } else {
            //全新的任务 (文件大小小于最小分块大小,那就一个线程下就好了)
            if (model.file_size < DownloadConfig.minSegmentSize) {
                downloadSegments.add(new DownloadSegment(model, 0L, model.file_size));
            } else {
                //大文件,那么根据cpu的个数以及分块的最大最小范围,切割文件
                long segmentSize = model.file_size / cpuCount;
                if (segmentSize < DownloadConfig.minSegmentSize) {
                    segmentSize = DownloadConfig.minSegmentSize;
                } else if (segmentSize > DownloadConfig.maxSegmentSize) {
                    segmentSize = DownloadConfig.maxSegmentSize;
                }
                // 开始线程数
                long threadNum = model.file_size / segmentSize;
                // 余数大于分块的0.1当作增加一个分块
                if (model.file_size % segmentSize > segmentSize / 10) threadNum++;
                List<DownloadSegment> temp = new ArrayList<>();
                for (int i = 0; i < threadNum; i++) {
                    long length = segmentSize;
                    long start = i * segmentSize;
                    // 最后一个线程取从start开始的全部剩余大小
                    if (i == (threadNum - 1)) length = model.file_size - start;
                    temp.add(new DownloadSegment(model, start, length));
                }
                downloadSegments.addAll(temp);
            }
        }
        return downloadSegments;
    }

    /**
     * The marker sits beside the data file, named as the file plus "0"; while it exists, the data
     * file counts as unfinished.
     */
    static File getMarkFile(DownloadInfo model) {
        return new File(DownloadUtils.getFileDir(model), DownloadUtils.getFileName(model) + "0");
    }
}
