package com.norsavan.common;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FTP upload of the property (mall) sales files, through commons-net in passive binary mode.
 */
public class FtpUtil {

	private static final Logger logger = LoggerFactory.getLogger(FtpUtil.class);

	/**
	 * 上传文件到FTP服务器
	 * @param host FTP服务器地址
	 * @param port FTP端口
	 * @param username 用户名
	 * @param password 密码
	 * @param path 服务器上的目录，不存在时创建；为空时为登录后的目录
	 * @param filename 服务器上的文件名
	 * @param input 文件内容，由调用方关闭
	 * @return 上传成功返回true，否则返回false
	 */
	public static boolean uploadFiles(String host, int port, String username, String password, String path,
			String filename, InputStream input) {
		boolean success = false;
		FTPClient ftp = new FTPClient();
		ftp.setControlEncoding("GBK");
		ftp.setConnectTimeout(30000);
		ftp.setDefaultTimeout(30000);
		try {
			ftp.connect(host, port);
			if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
				logger.info("FTP服务器拒绝连接，返回码：" + ftp.getReplyCode());
				return false;
			}
			if (!ftp.login(username, password)) {
				logger.info("FTP登录失败，用户：" + username);
				return false;
			}
			ftp.enterLocalPassiveMode();
			ftp.setFileType(FTP.BINARY_FILE_TYPE);
			if (path != null && !"".equals(path.trim()) && !ftp.changeWorkingDirectory(path)) {
				// 目录不存在时逐级创建
				if (path.startsWith("/")) {
					ftp.changeWorkingDirectory("/");
				}
				for (String dir : path.split("/")) {
					if ("".equals(dir)) {
						continue;
					}
					if (!ftp.changeWorkingDirectory(dir)) {
						if (!ftp.makeDirectory(dir) || !ftp.changeWorkingDirectory(dir)) {
							logger.info("FTP创建目录失败：" + path);
							return false;
						}
					}
				}
			}
			success = ftp.storeFile(filename, input);
			logger.info("FTP上传文件" + filename + "，结果：" + success + "，" + ftp.getReplyString());
			ftp.logout();
		} catch (IOException e) {
			logger.info("FTP上传文件失败", e);
		} finally {
			if (ftp.isConnected()) {
				try {
					ftp.disconnect();
				} catch (IOException e) {
					logger.info(e.getMessage(), e);
				}
			}
		}
		return success;
	}
}
