package busy.ranshine.juyouhui.frame;

/** The VIP goods list's state that the goods pages read. */
public class goodslist_vip {
	/** Whether the VIP list is showing discount (折扣) goods. */
	public static boolean isZheKou = false;
}
