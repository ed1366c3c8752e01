package busy.ranshine.juyouhui.service.broadcast;

/** What the bound TaoBao service tells its clients. */
public interface ITaoBao {
	/** The signed-in Taobao user's avatar URL, or null. */
	String getTaoBaoInfo();
}
