package com.norsavan.common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Compresses upload data with BZip2 into a file in the folder named by the setting bz2.temp.dir
 * (default "temp/bz2" under the working directory). The caller uploads the file and deletes it.
 */
public class BZ2Utils {

	private static final Logger logger = LoggerFactory.getLogger(BZ2Utils.class);

	/**
	 * 把字符串按UTF-8压缩为bz2文件，返回文件的绝对路径；失败返回null
	 */
	public static String compress2Bzip2(String content) {
		if (content == null) {
			return null;
		}
		File dir = new File(ConfUtil.getString("bz2.temp.dir", "temp/bz2"));
		if (!dir.exists() && !dir.mkdirs()) {
			logger.info("创建压缩文件目录失败：" + dir.getAbsolutePath());
			return null;
		}
		File file = new File(dir, UUID.randomUUID() + ".bz2");
		try (OutputStream out = new BZip2CompressorOutputStream(new FileOutputStream(file))) {
			out.write(content.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			logger.info("bz2压缩失败", e);
			file.delete();
			return null;
		}
		return file.getAbsolutePath();
	}
}
