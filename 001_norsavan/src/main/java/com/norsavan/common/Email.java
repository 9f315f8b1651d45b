package com.norsavan.common;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends the daily summary mail as HTML over SMTP (JavaMail, javax.mail API). Server and sender
 * come from the settings mail.smtp.host (default 127.0.0.1), mail.smtp.port (default 25),
 * mail.from, mail.username and mail.password; with an empty user name the server is used without
 * login.
 */
public class Email {

	private static final Logger logger = LoggerFactory.getLogger(Email.class);

	/**
	 * 发送HTML邮件
	 * @param subject 主题
	 * @param content 邮件内容（HTML）
	 * @param to 收件人列表，为空时不发送
	 */
	public void sendMail(String subject, String content, String[] to) {
		if (to == null || to.length == 0) {
			logger.info("收件人为空，不发送邮件：" + subject);
			return;
		}
		final String username = ConfUtil.getString("mail.username", "");
		final String password = ConfUtil.getString("mail.password", "");
		Properties props = new Properties();
		props.put("mail.transport.protocol", "smtp");
		props.put("mail.smtp.host", ConfUtil.getString("mail.smtp.host", "127.0.0.1"));
		props.put("mail.smtp.port", ConfUtil.getString("mail.smtp.port", "25"));
		props.put("mail.smtp.connectiontimeout", "30000");
		props.put("mail.smtp.timeout", "30000");
		Session session;
		if ("".equals(username)) {
			session = Session.getInstance(props);
		} else {
			props.put("mail.smtp.auth", "true");
			session = Session.getInstance(props, new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(username, password);
				}
			});
		}
		try {
			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(ConfUtil.getString("mail.from", "pos@localhost")));
			InternetAddress[] addresses = new InternetAddress[to.length];
			for (int i = 0; i < to.length; i++) {
				addresses[i] = new InternetAddress(to[i]);
			}
			message.setRecipients(Message.RecipientType.TO, addresses);
			message.setSubject(subject, StandardCharsets.UTF_8.name());
			message.setContent(content, "text/html;charset=UTF-8");
			message.setSentDate(new Date());
			Transport.send(message);
			logger.info("邮件发送成功：" + subject);
		} catch (MessagingException e) {
			logger.info("邮件发送失败：" + subject, e);
		}
	}
}
