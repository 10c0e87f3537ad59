// Stand-in for the JPush (Jiguang) Android SDK, which no registry serves (push service: nothing is delivered here).
package cn.jpush.android.api;

import java.util.Set;

/** The result of a tag, alias or mobile-number operation. */
public class JPushMessage {
    private String alias;
    private String checkTag;
    private int errorCode;
    private boolean isTagCheckOperator;
    private String mobileNumber;
    private int sequence;
    private boolean tagCheckStateResult;
    private Set<String> tags;

    public String getAlias() { return alias; }
    public String getCheckTag() { return checkTag; }
    public int getErrorCode() { return errorCode; }
    public boolean isTagCheckOperator() { return isTagCheckOperator; }
    public String getMobileNumber() { return mobileNumber; }
    public int getSequence() { return sequence; }
    public boolean getTagCheckStateResult() { return tagCheckStateResult; }
    public Set<String> getTags() { return tags; }
}
