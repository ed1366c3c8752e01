/*
 * Two kinds of saved tag, stored by name in the tag table.
 */
package busy.ranshine.juyouhui.entity;

/** A saved tag is either one the user ordered, or one left out. */
public enum TagitemType {
	Order, NotOrder
}
