/*
 * Static helpers that each build an explicit Intent for one screen, attach the extras that screen
 * reads, and start it from the given Activity or Fragment. No state is kept, so the methods are
 * independent of each other. The startActivityForResult variants return through the caller's
 * onActivityResult with the given request code. Extra keys here must stay in step with what the
 * targets read; for example, MainActivity reads "tabPosition".
 */
package com.ixvivel.babynurse.ui;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.ixvivel.babynurse.LoadingLauncherActivity;
import com.ixvivel.babynurse.forum.ForumGroup;
import com.ixvivel.babynurse.model.user.SocialAccount;
import com.ixvivel.babynurse.ui.account.BindPhoneActivity;
import com.ixvivel.babynurse.ui.account.InterestTagActivity;
import com.ixvivel.babynurse.ui.account.LoginActivity;
import com.ixvivel.babynurse.ui.account.RegisterActivity;
import com.ixvivel.babynurse.ui.account.ResetPwdActivity;
import com.ixvivel.babynurse.ui.account.UserTypeActivity;
import com.ixvivel.babynurse.ui.advisory.FreeAskActivity;
import com.ixvivel.babynurse.ui.circle.AllCircleActivity;
import com.ixvivel.babynurse.ui.circle.CircleDetailActivity;
import com.ixvivel.babynurse.ui.circle.ImagePreviewActivity;
import com.ixvivel.babynurse.ui.circle.PublishPostsActivity;
import com.ixvivel.babynurse.ui.home.infoknowledge.InfoKnowledgeActivity;
import com.ixvivel.babynurse.ui.home.search.HomeSearchActivity;
import com.ixvivel.babynurse.ui.messagecenter.MessageCenterActivity;
import com.ixvivel.babynurse.ui.personal.FeedbackActivity;
import com.ixvivel.babynurse.ui.personal.MyCollectionActivity;
import com.ixvivel.babynurse.ui.personal.MyCommentActivity;
import com.ixvivel.babynurse.ui.personal.MyPostsActivity;
import com.ixvivel.babynurse.ui.personal.PersonalInformationActivity;
import com.ixvivel.babynurse.ui.personal.SystemSettingActivity;
import com.ixvivel.babynurse.ui.personal.UpdateNickNameActivity;
import com.ixvivel.babynurse.views.richtexteditor.RichTextEditor;
import com.ixvivel.libs.utils.ToastUtils;

import java.util.ArrayList;

public class ActivityNavigator {
    public static void toLauncher(Activity activity) {
        Intent intent = new Intent(activity, LoadingLauncherActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The optional toast is shown before the login screen is launched.
     */
    public static void toLogin(Activity activity, boolean toast) {
        if (toast) {
            ToastUtils.showToastShort(activity, "登录后才能继续操作哟");
        }

        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }

    /**
     * The result comes back to the activity's onActivityResult under requestCode.
     */
    public static void toRegister(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, RegisterActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void toResetPwd(Activity activity) {
        Intent intent = new Intent(activity, ResetPwdActivity.class);
        activity.startActivity(intent);
    }

    public static void toUserType(Activity activity){
        Intent intent = new Intent(activity, UserTypeActivity.class);
        activity.startActivity(intent);
    }

    public static void toInterestTag(Activity activity){
        Intent intent = new Intent(activity, InterestTagActivity.class);
        activity.startActivity(intent);
    }
    
    /**
     * MainActivity.onCreate uses "tabPosition" as the navigator's default tab, or 0 when it is
     * absent. No flags are added, so whether an existing MainActivity is reused depends on its
     * declared launch mode.
     */
    public static void toMain(Activity activity, int tabPosition) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("tabPosition", tabPosition);
        activity.startActivity(intent);
    }

    /**
     * The ArrayList is written through the Serializable overload of putExtra, so its EditData
     * elements must themselves be serializable.
     */
    public static void toImagePreview(Activity activity, ArrayList<RichTextEditor.EditData> dataList, int position, int requestCode){
        Intent intent = new Intent(activity, ImagePreviewActivity.class);
        intent.putExtra("editData", dataList);
        intent.putExtra("position", position);
        activity.startActivityForResult(intent,requestCode);
    }

    public static void toFreeAsk(Activity activity){
        activity.startActivity(new Intent(activity, FreeAskActivity.class));
    }

    public static void toInfoKnowledge(Activity activity){
        activity.startActivity(new Intent(activity, InfoKnowledgeActivity.class));
    }

    /**
     * The result goes to the fragment's onActivityResult, not the activity's. getActivity() is
     * used as the context, so the fragment must be attached.
     */
    public static void toAllCircle(Fragment fragment, int requestCode){
        Intent intent = new Intent(fragment.getActivity(), AllCircleActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void toPublishPosts(Activity activity, int typeId){
        Intent intent = new Intent(activity, PublishPostsActivity.class);
        intent.putExtra("type_id", typeId);
        activity.startActivity(intent);
    }

    public static void toPersonalDataSetting(Activity activity){
        activity.startActivity(new Intent(activity, PersonalInformationActivity.class));
    }

    public static void toMessageCenter(Activity activity){
        activity.startActivity(new Intent(activity, MessageCenterActivity.class));
    }

    public static void toMyPosts(Activity activity){
        activity.startActivity(new Intent(activity, MyPostsActivity.class));
    }

    public static void toMyCollection(Activity activity){
        activity.startActivity(new Intent(activity, MyCollectionActivity.class));
    }

    public static void toMyComment(Activity activity){
        activity.startActivity(new Intent(activity, MyCommentActivity.class));
    }

    public static void toFeedback(Activity activity){
        activity.startActivity(new Intent(activity, FeedbackActivity.class));
    }

    public static void toSystemSetting(Activity activity){
        activity.startActivity(new Intent(activity, SystemSettingActivity.class));
    }

    /**
     * Uses the fixed request code 4, which the caller's onActivityResult has to match.
     */
    public static void toUpdateNickname(Activity activity){
        Intent intent = new Intent(activity, UpdateNickNameActivity.class);
        activity.startActivityForResult(intent, 4);
    }

    /**
     * title may be null; DialogMsgShowActivity and MainActivity pass null and only supply the
     * link.
     */
    public static void toAppWeb(Activity activity, String link, String title) {
        Intent intent = new Intent(activity, APPWebActivity.class);
        intent.putExtra("link", link);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    public static void toHomeSearch(Activity activity){
        activity.startActivity(new Intent(activity, HomeSearchActivity.class));
    }

    /**
     * The SocialAccount travels under "authLoginInfo", so it must be a type that Intent.putExtra
     * accepts.
     */
    public static void toBindPhone(Activity activity, SocialAccount account, int requestCode) {
        Intent intent = new Intent(activity, BindPhoneActivity.class);
        intent.putExtra("authLoginInfo", account);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void toCircleDetail(Activity activity, ForumGroup forumGroup){
        Intent intent = new Intent(activity, CircleDetailActivity.class);
        intent.putExtra("circle", forumGroup);
        activity.startActivity(intent);
    }
}
