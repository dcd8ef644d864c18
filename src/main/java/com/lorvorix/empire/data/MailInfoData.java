/*
 * Holds one page of mail: the mails, a list type, and flags for whether earlier and later pages
 * exist.
 */
package com.lorvorix.empire.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MailInfoData implements Serializable {
    private static final long serialVersionUID = -6416722024250670395L;
    private boolean hasPreviousPage;
    private boolean hasNextPage;
    private List<MailData> mailList = new ArrayList<MailData>();
    private int mailListType;

    public boolean hasPreviousPage() {
        return hasPreviousPage;
    }

    /**
     * Takes a Boolean and unboxes it into the boolean field, so passing null throws
     * NullPointerException; the same holds for setHasNextPage.
     */
    public void setHasPreviousPage(Boolean isPreviousPage) {
        this.hasPreviousPage = isPreviousPage;
    }

    public boolean hasNextPage() {
        return hasNextPage;
    }

    public void setHasNextPage(Boolean isNextPage) {
        this.hasNextPage = isNextPage;
    }

    public List<MailData> getMailList() {
        return mailList;
    }

    /**
     * Copies into the list owned by this object instead of keeping the argument, so a list
     * obtained earlier from getMailList sees the new contents. A null argument throws from addAll.
     */
    public void setMailList(List<MailData> mailList) {
    	this.mailList.clear();
        this.mailList.addAll(mailList);
    }

	public int getMailListType() {
		return mailListType;
	}

	public void setMailListType(int mailListType) {
		this.mailListType = mailListType;
	}
    
}
