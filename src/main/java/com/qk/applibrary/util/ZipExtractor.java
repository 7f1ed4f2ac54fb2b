/*
 * Extracts a whole zip archive into a folder, decoding entry names as GBK and applying the
 * password only when the archive is encrypted. It then returns the extracted files' paths.
 */
package com.qk.applibrary.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

public class ZipExtractor {

    public static File[] extractZip(File zipFile, String destDirStr,
                                    String password) throws ZipException {
        ZipFile zipOper = new ZipFile(zipFile);
        zipOper.setFileNameCharset("GBK");
        // An invalid archive throws ZipException instead of extracting anything.
        if (zipOper.isValidZipFile()) {
            File localDestDir = new File(destDirStr);
            if (!localDestDir.exists()) {
                // mkdir creates only the last folder, so the parent must already exist.
                localDestDir.mkdir();
            }
            if (zipOper.isEncrypted()) {
                zipOper.setPassword(password.toCharArray());
            }
            zipOper.extractAll(destDirStr);

            @SuppressWarnings("unchecked")
            List<FileHeader> zipFileHeaderList = (List<FileHeader>) zipOper
                    .getFileHeaders();

            List<File> fileLocalList = new ArrayList<File>();

            // Directory entries are skipped. The paths follow header order and are built from
            // entry names, so the first file entry is element 0.
            for (FileHeader zipFileHeader : zipFileHeaderList) {
                if (!zipFileHeader.isDirectory()) {
                    File zipFileTemp = new File(localDestDir,
                            zipFileHeader.getFileName());
                    fileLocalList.add(zipFileTemp);
                }
            }

            File[] zipFileTempArray = new File[fileLocalList.size()];
            fileLocalList.toArray(zipFileTempArray);

            return zipFileTempArray;
        } else {
            throw new ZipException("压缩文件不合法,可能被损坏.");
        }
    }
}
