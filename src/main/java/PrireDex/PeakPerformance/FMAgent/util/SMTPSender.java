/*
 * Builds and sends plain-text mail through JavaMail. The constructor runs loadMailInfo, which
 * fills a MailInfo from FMAConfiguration and from a recipient table read by FMAgentDAO;
 * sendMessage then reads that MailInfo to set sender, recipients, subject and signature, and sends
 * either anonymously or after logging in when a user is configured. Errors are logged instead of
 * thrown, except where noted.
 */
package PrireDex.PeakPerformance.FMAgent.util;

import PrireDex.PeakPerformance.FMAgent.Config.FMAConfiguration;
import PrireDex.PeakPerformance.FMAgent.Config.FMALog;
import PrireDex.PeakPerformance.FMAgent.Database.FMAgentDAO;
import PrireDex.PeakPerformance.Utility.StringHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class SMTPSender {
	/**
	 * Filled once per instance by the constructor; its lists are never cleared, so calling
	 * loadMailInfo again appends the same recipients again.
	 */
	MailInfo mailInfo = new MailInfo();

	public SMTPSender() {
		this.loadMailInfo();
	}

	public void loadMailInfo() {
		try {
			String[] l_ccList = null;
			String[] l_bccList = null;
			String l_from = null;
			String l_subject = null;
			String l_tableName = null;
			ArrayList<String> l_toList = null;
			
			this.mailInfo.setHost(FMAConfiguration.MAIL_HOST);
			this.mailInfo.setUser(FMAConfiguration.MAIL_USER);
			this.mailInfo.setPassword(FMAConfiguration.MAIL_PASSWORD);
			this.mailInfo.setPort(FMAConfiguration.MAIL_PORT);
	
			// MAIL_TO names the table holding recipients, not addresses; blank or the text null
			// selects USER_AUTHORITY_MST_PP.
			l_tableName = FMAConfiguration.MAIL_TO;
			if (StringUtil.replaceNull(l_tableName, "").equals("")) {
				l_tableName = "USER_AUTHORITY_MST_PP";
			}
	
			FMAgentDAO dao = new FMAgentDAO();
			// Any exception here, such as a null list, skips the remaining steps, leaving cc, bcc,
			// sender, subject and signature unset.
			l_toList = dao.getToList(l_tableName);
	
			for (int i = 0; i < l_toList.size(); i++) {
				this.mailInfo.addTo(l_toList.get(i));
			}
	
			String l_ccStr = FMAConfiguration.MAIL_CC;
			if (!StringUtil.replaceNull(l_ccStr, "").equals("")) {
				// Entries are stored as given, untrimmed; sendMessage validates each one and
				// silently drops any that fail.
				l_ccList = l_ccStr.split(";");
				for (int i = 0; i < l_ccList.length; i++) {
					this.mailInfo.addCc(l_ccList[i]);
				}
			}
	
			String l_bccStr = FMAConfiguration.MAIL_BCC;
			if (!StringUtil.replaceNull(l_bccStr, "").equals("")) {
				l_bccList = l_bccStr.split(";");
				for (int i = 0; i < l_bccList.length; i++) {
					this.mailInfo.addBcc(l_bccList[i]);
				}
			}
	
			l_from = FMAConfiguration.MAIL_FROM;
					
			if (StringUtil.replaceNull(l_from, "").equals("")) {
				l_from = FMAConfiguration.SUPERVISOR_NAME;
			}
			this.mailInfo.setFrom(l_from);
	
			l_subject = FMAConfiguration.MAIL_SUBJECT;
			// Unlike the replaceNull checks, only null or empty falls back here; a supervisor name
			// Ops gives the subject [Ops's MESSAGE].
			if (l_subject == null || l_subject.equals("")) {
					l_subject = "[" + FMAConfiguration.SUPERVISOR_NAME + "'s MESSAGE]";
			}
			this.mailInfo.setSubject(l_subject);
	
			this.mailInfo.setSignature(FMAConfiguration.MAIL_SIGNATURE);
		} catch (Exception e) {
			FMALog.writeToLog("SMTPSender", "loadMailInfo", "ERROR", StringHandler.getStackTrace(e), (short)10);
		}
	}

	public void sendMessage(String p_target, String p_from, String p_msg) {
		Properties l_prop = new Properties();
		Session l_session = null;

		ArrayList< String > l_to = null;
		ArrayList< String > l_cc = null;
		ArrayList< String > l_bcc = null;

		StringBuilder l_body = new StringBuilder();

		// This runs before the try block: a null host makes Properties.put throw
		// NullPointerException to the caller.
		l_prop.put("mail.smtp.host", this.mailInfo.getHost());
		
		if(this.mailInfo.getPort() != null && !this.mailInfo.getPort().equals("")) {
			// Without this property JavaMail uses its default SMTP port.
			l_prop.put("mail.smtp.port", this.mailInfo.getPort());
		}
		
		l_session = Session.getInstance(l_prop);

		try {
			MimeMessage l_msg = new MimeMessage(l_session);

			if (p_from != null && !p_from.equals("")) {
				l_msg.setFrom(new InternetAddress(p_from));
			} else {
				l_msg.setFrom(new InternetAddress(this.mailInfo.getFrom()));
			}

			// A non-empty p_target, split on semicolons, replaces the configured To list; Cc and
			// Bcc always come from configuration.
			if (p_target != null && !p_target.equals("")) {
				String[] l_to_array = p_target.split(";");
				for (int i = 0; i < l_to_array.length; ++i) {
					try {
						String addressString = l_to_array[i];
						// Each address is parsed and validated on its own, so one bad address is
						// skipped without stopping the rest; if every address is dropped, sending
						// fails with a MessagingException that is logged.
						InternetAddress address = new InternetAddress(addressString);
						address.validate();
						l_msg.addRecipient(Message.RecipientType.TO, address);
					} catch (Exception e) {}
				}

			} else {
				l_to = this.mailInfo.getTo();
				for (int i = 0; i < l_to.size(); ++i) {
					try {
						String addressString = l_to.get(i);
						InternetAddress address = new InternetAddress(addressString);
						address.validate();
						l_msg.addRecipient(Message.RecipientType.TO, address);
					} catch (Exception e) {}
				}
			}

			l_cc = this.mailInfo.getCc();
			for (int i = 0; i < l_cc.size(); ++i) {
				try {
					String addressString = l_cc.get(i);
					InternetAddress address = new InternetAddress(addressString);
					address.validate();
					l_msg.addRecipient(Message.RecipientType.CC, address);
				} catch (Exception e) {}
			}

			l_bcc = this.mailInfo.getBcc();
			for (int i = 0; i < l_bcc.size(); ++i) {
				try {
					String addressString = l_bcc.get(i);
					InternetAddress address = new InternetAddress(addressString);
					address.validate();
					l_msg.addRecipient(Message.RecipientType.BCC, address);
				} catch (Exception e) {}
			}

			l_body.append(p_msg);
			String l_signature = this.mailInfo.getSignature();
			if (!(l_signature == null || l_signature.equals(""))) {
				// For example, message Disk full and signature Ops team give a body of Disk full,
				// a newline, then Ops team.
				l_body.append("\n" + l_signature);
			}

			l_msg.setSubject(this.mailInfo.getSubject());
			l_msg.setSentDate(new Date());
			l_msg.setText(l_body.toString());

			if (this.mailInfo.getUser() == null || "".equals(this.mailInfo.getUser())) {
				// Transport.send opens its own connection from the session properties, without
				// authentication.
				Transport.send(l_msg);

			} else {
				Transport transport = l_session.getTransport("smtp");
				try {
					// connect takes the host and credentials while the port still comes from
					// mail.smtp.port, and close runs even when sending fails.
					transport.connect(this.mailInfo.getHost(), this.mailInfo.getUser(), this.mailInfo.getPassword());
					transport.sendMessage(l_msg, l_msg.getAllRecipients());
				} finally {
					transport.close();
				}

			}
			FMALog.writeToLog("SMTPSender", "sendMessage", "INFO", "[ send e-mail ]: END", (short)10);

		} catch (MessagingException e) {
			FMALog.writeToLog("SMTPSender", "sendMessage", "ERROR", StringHandler.getStackTrace(e), (short)10);
		} catch (Exception e) {
			FMALog.writeToLog("SMTPSender", "sendMessage", "ERROR", StringHandler.getStackTrace(e), (short)10);
		}

	}

}
