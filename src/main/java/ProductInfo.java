/**
 * Holds one product's label, code, image name, detail text, group and count. Any code may read
 * them through the public getters, but only code in the same package can set them, and each field
 * starts as null or 0 until set.
 */
public final class ProductInfo
{
	private String label;
	private String code;
	private String imageName;
	private String detail;
	private String group;
	private int count;

	public final String getDetail() {
		return detail;
	}

	public final String getLabel() {
		return label;
	}

	public final int getCount() {
		return count;
	}

	public final String getImageName() {
		return imageName;
	}

	public final String getCode() {
		return code;
	}

	public final String getGroup() {
		return group;
	}

	final void setCode(String s) {
		code = s;
	}

	final void setImageName(String s) {
		imageName = s;
	}

	final void setCount(int i) {
		count = i;
	}

	final void setLabel(String s) {
		label = s;
	}

	final void setDetail(String s) {
		detail = s;
	}

	final void setGroup(String s) {
		group = s;
	}
}
