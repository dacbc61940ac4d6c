import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads the SMS pack shipped as /sms.txt: one product a line, comma-separated: five codes, unit
 * price per message, fee SMS number, fee SMS text, title, free SMS number ("0" when there is
 * none), free SMS text.
 */
public final class SmsPackLoader {

    private SmsPackLoader() {
    }

    /**
     * @return the product whose five codes match the arguments, or null
     */
    public static ProductInfo load(String code1, String code2, String code3, String code4, String code5) {
        try {
            // A missing resource gives null. The read then throws, and the catch logs it and
            // returns null.
            InputStream is = SmsPackLoader.class.getResourceAsStream("/sms.txt");
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buf = new byte[512];
            int rc;
            while ((rc = is.read(buf, 0, buf.length)) != -1) {
                bo.write(buf, 0, rc);
            }
            is.close();
            String[] lines = BulletPattern.split(new String(bo.toByteArray(), "UTF-8"), "\n");
            // The trailing comma keeps code5 "1" from matching a line whose fifth code is "12".
            String key = code1 + "," + code2 + "," + code3 + "," + code4 + "," + code5 + ",";
            for (int i = 0; i < lines.length; i++) {
                if (lines[i].startsWith(key)) {
                    String[] f = BulletPattern.split(lines[i], ",");
                    ProductInfo info = new ProductInfo();
                    // Columns 5 to 10 follow the five codes. A matching line with fewer than 11
                    // fields, or a non-numeric price, is logged and yields null.
                    info.setCount(Integer.parseInt(f[5]));
                    info.setLabel(f[6]);
                    info.setDetail(f[7]);
                    info.setGroup(f[8]);
                    info.setCode(f[9]);
                    info.setImageName(f[10]);
                    return info;
                }
            }
        } catch (Exception e) {
            GameScreen2.errorLog.addElement(e.getMessage() + "#-->" + "/sms.txt");
        }
        return null;
    }
}
