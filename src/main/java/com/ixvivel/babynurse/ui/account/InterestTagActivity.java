/*
 * Shows a grid of selectable interest tags. It starts with ten built-in tags, then replaces them
 * with the server list (request 0, cache first, then network, under the cache key "interest_tag").
 * Confirming stores the adapter's selection string and submits it (request 1). The submit reply
 * opens the main screen, closes UserTypeActivity if an instance exists, clears the first-run flag
 * and finishes.
 */
package com.ixvivel.babynurse.ui.account;

import android.text.TextUtils;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.babynurse.BaseActivity;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.interest.adapter.InterestTagAdapter;
import com.ixvivel.babynurse.model.user.SelectableTag;
import com.ixvivel.babynurse.ui.ActivityNavigator;
import com.ixvivel.http.NetworkClient;

import java.util.ArrayList;
import java.util.List;

public class InterestTagActivity extends BaseActivity {

	private GridView tagGridView;
	private InterestTagAdapter tagAdapter;
	/**
	 * initData builds the adapter on whatever list this holds at that point, so handleJson clears
	 * and refills this same list rather than assigning a new one; a new list would leave the
	 * adapter showing the old one.
	 */
	private List<SelectableTag> tags = new ArrayList<SelectableTag>();

	/**
	 * Ten id/tag pairs parsed in initParams, so the grid has content before the server list
	 * arrives.
	 */
	private String defaultTagsJson = "[{\"id\":\"1\",\"tag\":\"备孕早知道\"},{\"id\":\"2\",\"tag\":\"夫妻悄悄话\"},{\"id\":\"3\",\"tag\":\"婆媳龙门阵\"},{\"id\":\"4\",\"tag\":\"生活大吐槽\"},{\"id\":\"5\",\"tag\":\"女人心天地\"},{\"id\":\"6\",\"tag\":\"产前小百科\"},{\"id\":\"7\",\"tag\":\"生男生女谈\"},{\"id\":\"8\",\"tag\":\"闲聊大杂烩\"},{\"id\":\"9\",\"tag\":\"受孕好方法\"},{\"id\":\"10\",\"tag\":\"职场与家庭\"}]";

	@Override
	protected int getLayoutRes() {
		return R.layout.act_interest_tag_layout;
	}

	@Override
	protected void initParams() {
		tags = JSON.parseArray(defaultTagsJson, SelectableTag.class);
	}

	@Override
	protected void initViews() {
		titleView.setTitle("宝宝护士");
	}

	@Override
	public void doClickAction(int action) {
		super.doClickAction(action);
		switch (action) {
		case R.id.act_interest_tag_tv_ok:
			// The adapter returns the chosen ids as one string; an empty string means nothing is
			// selected, and the toast asks for at least one tag.
			String result = tagAdapter.getSelectData();
			if (TextUtils.isEmpty(result)) {
				showToast("至少选择一个兴趣标签");
			} else {
				// The selection is saved locally under "interest_ag" before the submit request is
				// sent.
				preferences.setStringData("interest_ag", result);
				submitTags(result);
			}
			break;
		}
	}

	@Override
	protected void initData() {
		click(R.id.act_interest_tag_tv_ok);

		tagGridView = find(R.id.act_interest_tag_gridview);
		tagAdapter = new InterestTagAdapter(this, tags);
		tagGridView.setAdapter(tagAdapter);
		tagGridView.setFocusable(false);

		requestInterestTags();
	}

	@Override
	public void handleJson(String result, int what, boolean isCache) {
		super.handleJson(result, what, isCache);
		if (what == 0) {// 获取标签
			tags.clear();
			// With cache-then-request mode, this can run once for the cached copy and again for
			// the network reply, and each run replaces the whole list.
			tags.addAll(JSONArray.parseArray(result, SelectableTag.class));
			tagAdapter.notifyDataSetChanged();
		} else if (what == 1) {// 提交标签
			ActivityNavigator.toMain(this, 1);
			if (UserTypeActivity.instance != null)
				UserTypeActivity.instance.finish();
			preferences.setBooleanData("isFirst", false);
			finish();
		}
	}

	/**
	 * 请求兴趣标签
	 */
	private void requestInterestTags() {
		HttpParams params = new HttpParams();
		params = NetworkClient.customSignRequestParamsEC(params);
		NetworkClient.postCustomFixedParams(app.apiUrls.url_user_interest_tags(),
				params, 0, CacheMode.FIRST_CACHE_THEN_REQUEST, "interest_tag",
				this);
	}

	/**
	 * 提交感兴趣的标签
	 */
	private void submitTags(String ids) {
		HttpParams params = new HttpParams();
		// user_type comes from "pregnancy_flag", which LoginActivity stores from the profile's
		// user_type; the literal "null" is sent when nothing is stored.
		params.put("user_type",
				preferences.getStringData("pregnancy_flag", "null"));
		params.put("tags", ids);
		// uid and client_id are added only when available, so an anonymous first run submits just
		// user_type and tags.
		if (app.isLoggedIn)
			params.put("uid", app.userProfile.getUid());// 如果已经登录，就传入uid
		String clientId = preferences.getStringData("clientid", "");
		if (!TextUtils.isEmpty(clientId))
			params.put("client_id", clientId);
		params = NetworkClient.customSignRequestParamsEC(params);
		showLoading();
		NetworkClient.postCustomFixedParams(
				app.apiUrls.url_user_set_tags(), params, 1, this);
	}

}
