/*
 * The constructor builds one JavaMail Session from an SMTP address and an optional password, and
 * send reuses that session for every message, always sent from fromAddr.
 */
package com.veldania.common.mail;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.log4j.Logger;

/**
 * 通过SMTP发送邮件. smtp is "host" or "host:port"; with a password the login is fromAddr.
 */
public class Sender {
	static final Logger log = Logger.getLogger(Sender.class);
	Session session;
	String fromAddr;

	public Sender(String smtp, final String fromAddr, final String password) {
		this.fromAddr = fromAddr;
		Properties p = new Properties();
		// For "h:25", c is 1, so the host is "h" and the port is "25"; with no colon only the host
		// is set.
		int c = smtp.indexOf(':');
		p.put("mail.smtp.host", c == -1 ? smtp : smtp.substring(0, c));
		if (c != -1)
			p.put("mail.smtp.port", smtp.substring(c + 1));
		Authenticator auth = null;
		// A null or empty password leaves SMTP authentication off, and the session gets a null
		// Authenticator.
		if (password != null && password.length() > 0) {
			p.put("mail.smtp.auth", "true");
			auth = new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(fromAddr, password);
				}
			};
		}
		session = Session.getInstance(p, auth);
	}

	/**
	 * Failures are logged, not thrown, so a report never stops the spider.
	 */
	public void send(String to, String subject, String body) {
		try {
			MimeMessage msg = new MimeMessage(session);
			msg.setFrom(new InternetAddress(fromAddr));
			// InternetAddress.parse accepts a comma-separated list, so to may name several
			// recipients; a malformed address throws and is logged below.
			msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
			msg.setSubject(subject, "UTF-8");
			msg.setText(body, "UTF-8");
			Transport.send(msg);
		} catch (Exception e) {
			log.error("mail to " + to + " failed", e);
		}
	}
}
