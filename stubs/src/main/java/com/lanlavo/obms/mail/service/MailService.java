// Stand-in for the mail server (SMTP) the program sends its mails through.
package com.lanlavo.obms.mail.service;

import com.lanlavo.common.util.ConfigReader;
import com.lanlavo.obms.mail.bean.MailAddress;
import com.lanlavo.obms.mail.bean.MailMessage;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps and logs every mail it accepts. Sending is switched off by the setting stub.mail.enabled=false (read by
 * init()); a mail without receiver, subject or text is refused, and so is one to an address without "@" or with an
 * attachment that does not exist.
 */
public class MailService {

    private static final Logger logger = LoggerFactory.getLogger(MailService.class);

    private static final MailService INSTANCE = new MailService();

    private final List<MailMessage> sent = new CopyOnWriteArrayList<>();

    private volatile boolean enabled = true;

    /**
     * Results of a send.
     */
    public enum SendResult {
        Send_Mail_Success,
        Send_Mail_Fail,
        Fail_Mail_Disable,
        Error_Msg_Null
    }

    private MailService() {
    }

    public static MailService getInstance() {
        return INSTANCE;
    }

    /**
     * Reads whether sending is switched on.
     */
    public void init() {
        enabled = Boolean.parseBoolean(ConfigReader.getString("stub.mail.enabled", "true"));
    }

    public SendResult sendMessageSync(MailMessage message) {
        if (!enabled) {
            logger.info("mail server: sending is switched off");
            return SendResult.Fail_Mail_Disable;
        }
        if (message == null || message.getReceivers() == null || message.getReceivers().isEmpty()
                || StringUtils.isEmpty(message.getSubject()) || StringUtils.isEmpty(message.getMessage())) {
            logger.info("mail server: empty mail refused");
            return SendResult.Error_Msg_Null;
        }
        for (MailAddress address : message.getReceivers()) {
            if (address == null || StringUtils.isBlank(address.getAddress()) || !address.getAddress().contains("@")) {
                logger.info("mail server: bad receiver address");
                return SendResult.Send_Mail_Fail;
            }
        }
        if (message.getAttachmentPaths() != null) {
            for (String path : message.getAttachmentPaths()) {
                if (!new File(path).isFile()) {
                    logger.info("mail server: attachment {} not found", path);
                    return SendResult.Send_Mail_Fail;
                }
            }
        }
        sent.add(message);
        logger.info("mail server <- '{}' to {} receiver(s), {} attachment(s)", message.getSubject(),
                message.getReceivers().size(), message.getAttachmentPaths() == null ? 0 : message.getAttachmentPaths().size());
        return SendResult.Send_Mail_Success;
    }

    public List<MailMessage> getSent() {
        return sent;
    }
}
