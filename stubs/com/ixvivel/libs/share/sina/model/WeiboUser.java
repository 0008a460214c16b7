// Stand-in for the share library's WeiboUser: the Weibo account a sign-in returns (as the "userInfo" extra).
package com.ixvivel.libs.share.sina.model;

import java.io.Serializable;

public class WeiboUser implements Serializable {

    public String id;
    public String screen_name;
    public String avatar_large;
}
