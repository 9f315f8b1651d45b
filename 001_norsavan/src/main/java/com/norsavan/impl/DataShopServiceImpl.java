/*
 * Scans one folder for backup zip archives whose names look like "<shop id>_<rest>" and reads the
 * bill records inside each one. checkDataShop filters the files by name and hands each match to
 * saveShopData. saveShopData opens the archive, streams its "bills.txt" entry and maps each line
 * to a BillSons object. All of this runs in its own new transaction.
 */
package com.norsavan.impl;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.norsavan.bean.BillSons;
import com.norsavan.common.Utils;
import com.norsavan.service.DataShopService;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.compress.utils.IOUtils;
import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DataShopServiceImpl implements DataShopService {
    private static final Logger logger = LoggerFactory.getLogger(DataShopServiceImpl.class);


    @Override
    @Transactional(readOnly = false, propagation = Propagation.REQUIRES_NEW)
    public void checkDataShop(String path) throws IOException {
        //扫描文件夹，是否有大数据备份zip文件
        File dic = new File(path);
        // A path that is missing or that names a plain file ends the scan quietly, with nothing
        // read.
        if (!dic.exists() || !dic.isDirectory()) {
            return;
        }
        String[] extensions = {"zip"};
        // The false flag keeps the search to this one folder, and a file is picked only if its
        // extension is "zip".
        for (File file : FileUtils.listFiles(dic, extensions, false)) {
            String fileName = file.getName();
            // The name still carries its extension, so "12_backup.zip" gives ["12", "backup.zip"]
            // and passes, while "12_a_b.zip" gives three parts and is skipped.
            String[] tmpArray = fileName.split("_");
            if(tmpArray == null || tmpArray.length != 2){
                continue;
            }
            int shopid = Utils.toInt(tmpArray[0],0);
            // A first part that yields 0, such as "abc" with the default of 0, is not treated as a
            // shop and is skipped.
            if(shopid == 0){
                continue;

            }
            saveShopData(file);

        }
    }


    private int saveShopData(File file) throws IOException{
        ZipFile zipFile = null;
        BufferedReader reader = null;
        ObjectMapper mapper = new ObjectMapper();
        try{
            // "utf8" is the charset used to decode entry names inside the archive.
            zipFile = new ZipFile(file,"utf8");
            ZipArchiveEntry ze =zipFile.getEntry("bills.txt");
            reader = new BufferedReader(new InputStreamReader(zipFile.getInputStream(ze)));
            String line = null;
            // Each line must hold one JSON object, and a line that fails to map throws out of this
            // loop and out of checkDataShop, which stops the rest of the scan.
            while ((line = reader.readLine()) != null) {
                BillSons sons = mapper.readValue(line, BillSons.class);
            }
        }finally {
          // The reader is closed before the archive it streams from, and quietly, so a close
          // failure cannot hide an earlier exception.
          if(reader != null){
              IOUtils.closeQuietly(reader);
          }
          if(zipFile != null){
              IOUtils.closeQuietly(zipFile);
          }
        }
      return 0;
    }
}
