/*
 * Writes log entries to a per-month text file under the app's data root, and sends console
 * messages to Android's info log under a given or default tag.
 */
package com.rennevan.applib.log;

import android.text.TextUtils;
import android.util.Log;

import com.rennevan.applib.config.Config;
import com.rennevan.applib.config.FileConfig;
import com.rennevan.applib.util.DateUtil;
import com.rennevan.applib.util.FileUtil;

import java.io.File;
import java.util.Date;

/**
 * 日志工具类
 */
public class LogUtil {

    /**
     * Synchronized so that concurrent writers do not interleave entries; the result is whatever
     * FileUtil.saveFile reports.
     */
    public synchronized static boolean write(LogInfo logInfo) {
        StringBuilder builder = new StringBuilder();
        // Each entry begins with two CRLF pairs, then type, date, message and an optional remark,
        // each wrapped in double dashes and separated by tabs.
        builder.append("\r\n\r\n--").append(logInfo.getType().toString()).append("--");
        builder.append("\t--").append(logInfo.getAddDate()).append("--");
        builder.append("\t--").append(logInfo.getMsg()).append("--");
        if (!TextUtils.isEmpty(logInfo.getRemark())) {
            builder.append("\t--").append(logInfo.getRemark()).append("--");
        }
        String name = DateUtil.dateToString(new Date(), "yyyy-MM") + FileConfig.SUFFIX_LOG;
        String dir = FileUtil.getDataRootDir() + File.separator
                + FileConfig.FILE_LOG_DIR;
        FileUtil.createDir(dir);
        return FileUtil.saveFile(dir + name, builder.toString(), true);
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void log(String msg) {
        log(Config.TAG, msg);
    }
}
