package com.ixvivel.babynurse.model.message;

/**
 * IM用户Bean
 * 
 */
public class ImUser {
	private String account;
	private String name;
	private String icon;
	private int type;

	private int kind;

	/**
	 * Equality rests on account alone, and so does hashCode. The argument must be an ImUser with a
	 * non-null account, otherwise a cast or null pointer exception is thrown.
	 */
	@Override
	public boolean equals(Object o) {
		return o != null && ((ImUser) o).account.equals(this.account);
	}

	@Override
	public int hashCode() {
		return account.hashCode();
	}

	public String getAccount() {
		return account;
	}

	public String getIcon() {
		return icon;
	}

	public int getKind() {
		return kind;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return "imuser:" + "  account:" + account + "  #name:" + name + "  #type:" + type + "  #icon:" + icon + "  #kind:" + kind;
	}

}
