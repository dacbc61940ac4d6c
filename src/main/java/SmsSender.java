import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * 短信类
 * 使用单件设计模式调用该类，每次通过getInstance获取实例时状态会被重置
 * 先使用configure方法，再调用send方法
 */
public final class SmsSender {
    /*
	 * SMS发送消息
     */
    private String message;

    /*
	 * 是否短信发送成功
     */
    private static boolean sent;

    /*
	 * 收短信号码
     */
    private String address;

    /*
     * 单件实例引用
     */
    private static SmsSender instance;

    /**
     * Every call after the first wipes any earlier configuration and result, including a pending
     * configure from another caller.
     */
    public static SmsSender getInstance() {
        if (instance == null) {
            instance = new SmsSender();
        }else{
            instance.reset();
        }
        return instance;
    }

    /**
     * 私有构造函数
     */
    private SmsSender() {
        super();
        reset();
    }

    /**
	 * 配置当前短信收件号码和内容
     * @param phone String 收件phone
     * @param message String 短信发送内容
     */
    public final synchronized void configure(String phone, String message) {
        this.address = "sms://" + phone;
        // Null or empty text is replaced by a fixed warning string, so a configured sender always
        // has a payload.
        if (message == null || message.equals("")) {
            message = "[WARN] Error formatted message!";
        }
        this.message = message;
        this.sent = false;
    }
	
	/**
	 * 打开短信连接并准备短信
     * @return boolean true/false 表示是否成功
     */
    public final boolean send() {
        // Every failure, whether IO, a security refusal or any other exception, ends in false. The
        // finally block closes an opened connection whether or not sending worked, and only logs a
        // failure to close. Without configure, address is null, the open fails and false is
        // returned.
        MessageConnection connection = null;
        try {
            connection =
                    (MessageConnection) Connector.open(this.address);

            TextMessage textMessage =
                    (TextMessage) connection.newMessage("text");
            textMessage.setAddress(this.address);

            textMessage.setPayloadText(message);

            System.out.println("[SMS] Address:" + this.address
                    + "  PayloadText:" + message);

            connection.send(textMessage);
            this.sent = true;
            System.out.println("[SMS] SMS sent successfully :)");
        } catch (IOException ioe) {
            this.sent = false;
        } catch (IllegalMonitorStateException imse) {
            this.sent = false;
        } catch (SecurityException se) {
            this.sent = false;
        } catch (Exception e) {
            this.sent = false;
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (IOException ioe) {
                    System.out.println("[SMS] Close SMS connection error caught!");
                    ioe.printStackTrace();
                }
            }
        }

        return this.sent;
    }

    /**
     * 重置变量属性
     *
     */
    private void reset() {
        this.sent = false;
        this.address = null;
        this.message = null;
    }
}
