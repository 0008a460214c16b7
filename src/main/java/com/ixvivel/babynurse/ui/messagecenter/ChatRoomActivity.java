/*
 * Runs a live chat room on the NIM chatroom SDK: it loads older messages page by page, receives
 * new ones, sends text, image and audio messages, and asks an HTTP endpoint to turn audio into
 * text. All of these paths write into one `messages` list that the adapter renders, kept oldest
 * first: history pages are inserted at the front and new or sent messages are appended at the end.
 * Notification-type messages are never shown; filterMessages strips them, and for live traffic it
 * first applies their effects (room info, mute, close). `initListView` needs the adapter that
 * `initParams` creates. The four SDK observers are registered in `onCreate` and unregistered in
 * `onDestroy`.
 */
package com.ixvivel.babynurse.ui.messagecenter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;

import okhttp3.Response;
import okhttp3.Call;

import com.alibaba.fastjson.JSONObject;
import com.ixvivel.babynurse.BNApplication;
import com.ixvivel.babynurse.BaseChatActivity;
import com.ixvivel.babynurse.R;
import com.ixvivel.babynurse.chat.adapter.ChatRoomMessageAdapter;
import com.ixvivel.babynurse.config.AppConfig;
import com.ixvivel.babynurse.ui.ActivityNavigator;
import com.ixvivel.dialog.DialogHelper;
import com.ixvivel.http.NetworkClient;
import com.ixvivel.http.callback.ResponseCallback;
import com.ixvivel.http.model.BaseResponse;
import com.ixvivel.libs.media.MediaDownloader;
import com.ixvivel.libs.media.MessageTag;
import com.ixvivel.libs.notification.NotificationBuilder;
import com.ixvivel.libs.utils.FileUtils;
import com.ixvivel.libs.utils.ImageUtils;
import com.ixvivel.libs.utils.KeyboardUtils;
import com.ixvivel.libs.utils.Logger;
import com.ixvivel.libs.utils.ToastUtils;
import com.ixvivel.libs.views.ResizeLayout;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;
import com.ixvivel.libs.views.jkyrefresh.ZysRefreshHeader;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.BaseRequest;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomKickOutEvent;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天室界面
 */
public class ChatRoomActivity extends BaseChatActivity
		implements AbsListView.OnScrollListener, ResizeLayout.OnResizeListener, PullableViewListener {

	private ResizeLayout resizeLayout;
	private JKYRefreshListView listView;
	private ChatRoomMessageAdapter adapter;

	/**
	 * Room permission flags and role lists. They start from intent extras and are replaced by
	 * room-info notifications in applyRoomInfo; onCreate and applyRoomInfo use them to enable or
	 * lock the input panel.
	 */
	public boolean quiet = false;
	public boolean muted = false;
	public ArrayList<String> adminList;
	public ArrayList<String> speakerList;

	/**
	 * The same list instance is handed to the adapter in initParams, so every change here must be
	 * followed by notifyDataSetChanged to show.
	 */
	private List<ChatRoomMessage> messages;
	private String account;
	private String title;
	/**
	 * Number of messages present when a pull-to-refresh started; pullHistory uses it to keep the
	 * view near the rows the user was reading after older rows are inserted above them.
	 */
	private int refreshOffset;

	/**
	 * Time of the oldest loaded message, used as the cursor for the next history page; it stays 0
	 * until a first page arrives, and onRefresh then falls back to the current time.
	 */
	private long earliestMessageTime;
	/**
	 * Count of messages that arrived while the user was scrolled away from the bottom; shown in
	 * newMessageTip as a number below 100, otherwise as an ellipsis.
	 */
	private int newMessageCount;
	private String adName;
	private String adLink;

	/**
	 * Start and end of the room, from intent extras or room info; onDestroy compares them with the
	 * current time in seconds.
	 */
	private long startTime;
	private long endTime;


	/**
	 * Set by onScroll: true while the last rows are visible. It decides whether incoming messages
	 * jump the list to the bottom or raise the new-message tip.
	 */
	private boolean autoScroll = true;
	/**
	 * Voice-to-text bookkeeping keyed by request id: the uuid of the audio message each request
	 * belongs to, and whether that request is still in flight. voiceRequestId grows by one per tap
	 * and is also passed as the HTTP request id, so the callbacks can find both entries again.
	 * Both maps are created lazily on first use.
	 */
	private Map<Integer, String> voiceRequestUuids;
	private Map<Integer, Boolean> voiceRequestStates;
	private int voiceRequestId;


	/**
	 * Toggled by onResume and onPause; receiveMessageObserver uses it to pick between a sound-only
	 * alert and a full system notification.
	 */
	boolean isResumed;


	/**
	 * Finds the local copy by uuid and copies the SDK's new status onto it, so a sent message
	 * moves from sending to success or failure in the list. Only the first match is updated; if
	 * none matches, nothing happens.
	 */
	private Observer<ChatRoomMessage> messageStatusObserver = new Observer<ChatRoomMessage>() {
		@Override
		public void onEvent(ChatRoomMessage chatRoomMessage) {
			for (ChatRoomMessage message : messages) {
				if (message.getUuid().equals(chatRoomMessage.getUuid())) {
					message.setStatus(chatRoomMessage.getStatus());
					adapter.notifyDataSetChanged();
					break;
				}
			}
		}
	};

	private Observer<AttachmentProgress> attachmentProgressObserver = new Observer<AttachmentProgress>() {
		@Override
		public void onEvent(AttachmentProgress chatRoomAttachmentProgress) {

		}
	};

	/**
	 * For every kick-out reason, a dialog with one button that finishes the activity is shown;
	 * only the text differs. An invalid room reuses the room title in its message.
	 */
	private Observer<ChatRoomKickOutEvent> kickOutObserver = new Observer<ChatRoomKickOutEvent>() {
		@Override
		public void onEvent(ChatRoomKickOutEvent chatRoomKickOutEvent) {  // 聊天室被踢事件
			Logger.i("kick out chatroom");
			if (chatRoomKickOutEvent.getReason() == ChatRoomKickOutEvent.ChatRoomKickOutReason.CHAT_ROOM_INVALID) {
				DialogHelper.showDialog(ChatRoomActivity.this, title + "已经结束", "退出", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			} else if (chatRoomKickOutEvent.getReason() == ChatRoomKickOutEvent.ChatRoomKickOutReason.BE_BLACKLISTED) {
				DialogHelper.showDialog(ChatRoomActivity.this, "你已被加入了黑名单", "退出", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

			} else if (chatRoomKickOutEvent.getReason() == ChatRoomKickOutEvent.ChatRoomKickOutReason.ILLEGAL_STAT) {
				DialogHelper.showDialog(ChatRoomActivity.this, "网络连接异常，请退出", "退出", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			} else if (chatRoomKickOutEvent.getReason() == ChatRoomKickOutEvent.ChatRoomKickOutReason.KICK_OUT_BY_CONFLICT_LOGIN) {
				DialogHelper.showDialog(ChatRoomActivity.this, "你已在其他客户端登录", "退出", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

			} else if (chatRoomKickOutEvent.getReason() == ChatRoomKickOutEvent.ChatRoomKickOutReason.KICK_OUT_BY_MANAGER) {
				DialogHelper.showDialog(ChatRoomActivity.this, "你已被管理员踢出", "退出", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

			} else {
				DialogHelper.showDialog(ChatRoomActivity.this, "发生未知错误，请退出", "退出", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
		}
	};

	/**
	 * 过滤消息
	 *
	 * @param messages    原始消息
	 * @param doSpecial   是否对特殊消息进行处理
	 * @return 过滤后的消息
	 */
	private List<ChatRoomMessage> filterMessages(List<ChatRoomMessage> messages, boolean doSpecial) {
		// Removes every notification-type message from the given list in place and returns the
		// same list, so callers see the input shrink. Example: [text, member-in, image] becomes
		// [text, image]. doSpecial is true only for live messages, so notifications found in
		// history never replay dialogs or mute changes. Removal waits until after the loop so the
		// index-based iteration is not disturbed.
		List<ChatRoomMessage> rmMessages = new ArrayList<ChatRoomMessage>();
		for (int i = 0; i < messages.size(); i++) {
			ChatRoomMessage message = messages.get(i);
			if (message.getMsgType() == MsgTypeEnum.notification) {
				rmMessages.add(message);
				if (doSpecial) {
					// The cast assumes every notification message in a chat room carries a
					// ChatRoomNotificationAttachment.
					ChatRoomNotificationAttachment attachment = (ChatRoomNotificationAttachment) message.getAttachment();
					ArrayList<String> targets = attachment.getTargets();
					if (attachment.getType() == NotificationType.ChatRoomMemberIn
							|| attachment.getType() == NotificationType.ChatRoomMemberExit) {
						Logger.i("聊天室有成员进入与离开");

					} else if (attachment.getType() == NotificationType.ChatRoomInfoUpdated) {
						Logger.i("聊天室信息更新");
						if (message.getChatRoomMessageExtension() != null) {
							// 获取最新的扩展字段
							applyRoomInfo(attachment.getExtension());
						}
					} else if (attachment.getType() == NotificationType.ChatRoomClose) {
						Logger.i("聊天室被关闭了");
						DialogHelper.showDialog(ChatRoomActivity.this, title + "已经结束", "退出", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						});
					} else if (attachment.getType() == NotificationType.ChatRoomMemberMuteAdd) {
						Logger.i("聊天室有成员被禁言了");
						// The current user appears in target lists as "app" followed by the
						// profile uid; the same form is checked against the admin and speaker
						// lists. Only a mute aimed at this user locks the panel.
						if (targets.contains("app" + app.userProfile.getZys_uid())) {
							muted = true;
							ToastUtils.showToastShort(getApplicationContext(), "暂不能发言");
							// Same lock-down as in onCreate: the input panel is reset, the emoji
							// button and input row are hidden, a notice is shown and the keyboard
							// is closed.
							resetInputPanel();
							emojiBtn.setVisibility(View.GONE);
							inputShowLayout.setVisibility(View.GONE);
							cannotInputView.setText("暂不能发言");
							cannotInputView.setVisibility(View.VISIBLE);
							KeyboardUtils.hideKeyBoard(getApplicationContext(), inputEdit);
						}
					} else if (attachment.getType() == NotificationType.ChatRoomMemberMuteRemove) {
						Logger.i("聊天室有成员被解除禁言了");
						if (targets.contains("app" + app.userProfile.getZys_uid())) {
							muted = false;
							ToastUtils.showToastShort(getApplicationContext(), "您可以发言了");
							// Restores the input row and hides the notice.
							inputShowLayout.setVisibility(View.VISIBLE);
							cannotInputView.setVisibility(View.GONE);
						}
					}
				}
			}
		}
		messages.removeAll(rmMessages);

		return messages;
	}

	/**
	 * 拉去历史消息
	 *
	 * @param limit        查询条数
	 * @param time         此时间之前的消息
	 */
	private void pullHistory(int limit, long time) {
		// Asks the SDK for up to limit messages before time. After reversal, index 0 holds the
		// oldest message, and its time becomes the next paging cursor.
		NIMClient.getService(ChatRoomService.class)
				.pullMessageHistory(account, time, limit)
				.setCallback(new RequestCallbackWrapper<List<ChatRoomMessage>>() {
					public void onResult(int code, List<ChatRoomMessage> list, Throwable throwable) {
						if (code == 200) {
							if (list != null && list.size() > 0) {
								Collections.reverse(list);
								earliestMessageTime = list.get(0).getTime(); // 第一条消息的时间

								List<ChatRoomMessage> filterList = filterMessages(list, false);
								// 全部都是特殊消息，继续拉取
								if (filterList.size() == 0) {
									// A page made only of notifications shows nothing, so the next
									// page is fetched at once. The cursor minus 1 ms skips the
									// message already seen; for example a cursor of 1,000,000
									// queries before 999,999. The loading state stays until a page
									// with visible messages or an empty page arrives.
									pullHistory(50, earliestMessageTime - 1);
								} else {
									dismissLoading();
									listView.onFinishRefresh();
									// Locks on the same list object as receiveMessageObserver, so
									// a history insert and a live append are not interleaved.
									synchronized (messages) {
										messages.addAll(0, filterList);
										adapter.notifyDataSetChanged();
										if (messages.size() > 0) {
											// After a refresh, the selection skips past the
											// inserted rows. Example: 20 rows were shown and 30
											// older ones arrive, so size is 50 and the selection
											// is 50 - 20 + 1 = 31. On the first load (offset 0),
											// the list jumps to the bottom.
											if (refreshOffset > 0) {
												listView.post(new Runnable() {
													@Override
													public void run() {
														listView.setSelection(messages.size() - refreshOffset + 1);
													}
												});
											} else {
												listView.post(new Runnable() {
													@Override
													public void run() {
														listView.setSelection(messages.size());
													}
												});
											}
										}
									}
								}
							} else {
								// An empty page ends paging. The toast appears only if something
								// is already shown, so opening an empty room stays silent.
								dismissLoading();
								listView.onFinishRefresh();
								if (messages.size() > 0) {
									ToastUtils.showToastShort(getApplicationContext(), "没有更多记录了");
								}
							}
						} else {

							// Any result code other than 200 ends the spinner and shows the same
							// toast, whatever the list holds.
							dismissLoading();
							listView.onFinishRefresh();
							ToastUtils.showToastShort(getApplicationContext(), "没有更多记录了");
						}
					}
				});
	}

	/**
	 * Handles each batch of live messages: strips notifications (applying their effects), alerts
	 * the user, appends the rest, then either scrolls to the bottom or updates the new-message
	 * tip. While the activity is resumed, the alert is only sound and vibration. Otherwise a
	 * notification is built from the first remaining message only.
	 */
	private Observer<List<ChatRoomMessage>> receiveMessageObserver = new Observer<List<ChatRoomMessage>>() {
		@Override
		public void onEvent(List<ChatRoomMessage> chatRoomMessages) {
			int size = chatRoomMessages.size();
			Logger.i("size = " + size);
			if (size > 0) {
				List<ChatRoomMessage> filterList = filterMessages(chatRoomMessages, true);
				int filterSize = filterList.size();
				Logger.i("size valid = " + filterSize);
				if (filterSize > 0) {
					synchronized (messages) {
						if (isResumed) {
							NotificationBuilder builder = new NotificationBuilder(getApplicationContext());
							builder.sendOnlySoundAndVibrate();
						} else {
							ChatRoomMessage message = filterList.get(0);
							String name = "";
							String content = "";
							// Each part is built inside its own try, so a missing extension or
							// content leaves that part as an empty string instead of aborting the
							// notification.
							try {
								name = message.getChatRoomMessageExtension().getSenderNick() + "：";
							} catch (Exception e) {
							}
							try {
								// Text messages show their content, images and audio show a
								// bracketed placeholder, and any other type shows nothing.
								content = message.getMsgType() == MsgTypeEnum.text ? message.getContent() : (message.getMsgType() == MsgTypeEnum.image ? "[图片消息]" : (message.getMsgType() == MsgTypeEnum.audio ? "[语音消息]" : ""));
							} catch (Exception e) {

							}
							filterList.get(0).getContent();
							NotificationBuilder builder = new NotificationBuilder(getApplicationContext());
							// Tapping the notification opens ChatRoomActivity again.
							builder.setTitle(title).setContent(name + content).setIntent(new Intent(getApplicationContext(), ChatRoomActivity.class)).send();
						}

						messages.addAll(filterList);
						adapter.notifyDataSetChanged();
						if (autoScroll) {
							listView.post(new Runnable() {
								@Override
								public void run() {
									listView.setSelection(messages.size());
								}
							});
						} else {
							// Counts build up across batches; for example, 98 pending plus 3 new
							// gives 101, which is shown as an ellipsis.
							newMessageCount += filterList.size();
							newMessageTip.setVisibility(View.VISIBLE);
							if (newMessageCount < 100) {
								newMessageTip.setText(newMessageCount + "");
							} else {
								newMessageTip.setText("...");
							}
						}
					}
				}
			}
		}
	};

	private MediaDownloader.MediaDownloadListener mediaDownloadListener = new MediaDownloader.MediaDownloadListener() {
		@Override
		public void onMediaDownloadFinsh(int position, String path, String uuid) {

		}
	};

	/**
	 * Returning false leaves long presses unconsumed, so default handling still runs.
	 */
	private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			return false;
		}
	};

	private View.OnClickListener resendClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The resend button's tag must carry the failed ChatRoomMessage; the cast fails
			// otherwise.
			final ChatRoomMessage resendMessage = (ChatRoomMessage) v.getTag();
			DialogHelper.showDialog(ChatRoomActivity.this, "重新发送此消息？", "确定", "取消", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// One listener serves both dialog buttons; only the OK button id acts.
					if (v.getId() == R.id.dialog_prompt_btn_ok) {
						// Sends with the resend flag set, marks the message as sending, and moves
						// it to the end so it shows as the newest. messageStatusObserver later
						// updates its status.
						NIMClient.getService(ChatRoomService.class).sendMessage(resendMessage, true);
						resendMessage.setStatus(MsgStatusEnum.sending);
						messages.remove(resendMessage);
						messages.add(resendMessage);
						adapter.notifyDataSetChanged();
						listView.post(new Runnable() {
							@Override
							public void run() {
								listView.setSelection(messages.size());
							}
						});
					}
				}
			});

		}
	};

	private View.OnClickListener voiceToTextClickListener = new View.OnClickListener() {
		@SuppressLint("UseSparseArrays")
		@Override
		public void onClick(View v) {
			// The tag must be a MessageTag with the audio message's uuid and file url. A uuid
			// already in voiceRequestUuids is skipped. Only failures remove the mapping, so after
			// a successful conversion the message is never sent again.
			MessageTag tag = (MessageTag) v.getTag();
			if (voiceRequestUuids == null) {
				voiceRequestUuids = new HashMap<Integer, String>();
			}
			if (!voiceRequestUuids.containsValue(tag.uuid)) {
				// The id must be incremented and stored before convertVoiceToText runs, because
				// that method reads voiceRequestId to key its state and the HTTP request.
				voiceRequestId++;
				voiceRequestUuids.put(voiceRequestId, tag.uuid);
				convertVoiceToText(tag.url);
				// 如果是最后一条消息
				if (tag.uuid.equals(messages.get(messages.size() - 1).getUuid())) {
					// When the converted message is the last row, the list scrolls to the bottom
					// so the text added below it stays in view.
					scrollHandler.sendEmptyMessage(0);
				}
			}
		}
	};

	/**
	 * Scrolls to the last row on the next layout pass. Used after a keyboard resize, a tap on the
	 * new-message tip, and a voice conversion on the last row.
	 */
	Handler scrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			listView.post(new Runnable() {
				@Override
				public void run() {
					listView.setSelection(messages.size());
				}
			});
		}
	};

	/**
	 * 初始化列表控件
	 */
	private void initListView() {
		// Needs addBodyView to have run first, and the adapter built in initParams.
		resizeLayout = (ResizeLayout) findViewById(R.id.view_listview_root);
		// Pull-down loads older history through onRefresh; pull-up loading is off. The gift and
		// clear-history buttons from the base layout are hidden here.
		resizeLayout.setBackgroundColor(app.getResources().getColor(R.color.color_gray_ebebeb));
		resizeLayout.setOnResizeListener(this);

		listView = (JKYRefreshListView) findViewById(R.id.view_listview_pull2refresh);
		listView.setPullToRefreshEnable(true); // 设置是否可以下拉刷新
		listView.setPullLoadEnable(false); // 设置是否可以上拉加载
		listView.setPullableViewListener(this);
		ZysRefreshHeader header = (ZysRefreshHeader) listView.getHeadView();
		header.setRefreshTipsText("加载更多", "松开加载", "正在加载", "加载完成");
		listView.setOnScrollListener(this);
		listView.setAdapter(adapter);

		giftBtn.setVisibility(View.GONE);
		clearHistoryBtn.setVisibility(View.GONE);
	}

	@Override
	public void OnResize(int w, int h, int oldw, int oldh) {
		// A drop in height, such as the keyboard opening, scrolls to the bottom so the latest
		// messages stay visible above it.
		if (oldh > h) {
			scrollHandler.sendEmptyMessage(0);
		}
	}

	@Override
	protected void onPhotoSelected(String localPath) {
		super.onPhotoSelected(localPath);
		sendImage(localPath);
	}

	@Override
	protected void initParams() {
		super.initParams();
		Intent intent = getIntent();
		account = intent.getStringExtra("account");
		title = getIntent().getStringExtra("title");
		adminList = intent.getStringArrayListExtra("admin");
		speakerList = intent.getStringArrayListExtra("speaker");
		quiet = intent.getBooleanExtra("quiet", false);
		muted = intent.getBooleanExtra("mute", false);
		adName = intent.getStringExtra("adname");
		adLink = intent.getStringExtra("adlink");

		startTime = intent.getLongExtra("startTime", 0);
		endTime = intent.getLongExtra("endTime", 0);

		messages = new ArrayList<ChatRoomMessage>();
		adapter = new ChatRoomMessageAdapter(this, messages, account, voiceRecorder.getRecorderPlayer(), mediaDownloadListener, itemLongClickListener, resendClickListener, voiceToTextClickListener);
		adapter.setAdminInfo(adminList);
		adapter.setSpeakerInfo(speakerList);
	}

	@Override
	protected void initViews() {
		super.initViews();
		// An empty or missing title falls back to a fixed default heading.
		if (!TextUtils.isEmpty(title)) {
			titleView.setTitle(title);
		} else {
			titleView.setTitle("专家讲座");
		}
		titleView.addLeftImg();
	}

	@Override
	public void doClickAction(int viewId) {
		super.doClickAction(viewId);
		// Tapping the tip clears the count and scrolls down. Once the bottom rows are visible,
		// onScroll hides the tip.
		if (viewId == R.id.act_basechat_tv_new) { // 新消息提醒
			newMessageCount = 0;
			scrollHandler.sendEmptyMessage(0);
		} else if (viewId == R.id.view_chat_more_gift) { // 礼物
			// The gift target is the first speaker. A name with the "doc" prefix yields the id
			// after it, so "doc123" gives "123". Any other name, or an exception such as a null or
			// empty speaker list, shows the same toast.
			try {
				String userName = speakerList.get(0);
				if (!TextUtils.isEmpty(userName) && userName.startsWith("doc")) {
					String docID = userName.substring(3);
					ActivityNavigator.toAppWeb(this, "http://m.example/site/doctor/gift_home?id=" + docID, "礼物");
				} else {
					ToastUtils.showToastShort(ChatRoomActivity.this, "暂不能送医生礼物");
				}
			} catch (Exception e) {
				ToastUtils.showToastShort(ChatRoomActivity.this, "暂不能送医生礼物");
			}
		}
	}

	@Override
	protected void sendMessage() {
		// The text is sent before the field is cleared, because sendText reads it from the field.
		sendText(inputEdit.getText().toString());
		inputEdit.setText("");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The body layout must be added before initListView looks up its views. Observers are
		// registered before the first history pull.
		addBodyView(R.layout.view_listview_jkyrefreshlistview_default);

		initListView();
		observeMessages(true);
		// Input gating: a quiet room blocks everyone who is not an admin or speaker. Otherwise a
		// muted user is blocked, and everyone else gets the input row. applyRoomInfo repeats this
		// logic.
		if (quiet && !adminList.contains("app" + app.userProfile.getZys_uid())
				&& !speakerList.contains("app" + app.userProfile.getZys_uid())) {
			resetInputPanel();
			emojiBtn.setVisibility(View.GONE);
			inputShowLayout.setVisibility(View.GONE);
			cannotInputView.setText("暂不能发言");
			cannotInputView.setVisibility(View.VISIBLE);
			KeyboardUtils.hideKeyBoard(getApplicationContext(), inputEdit);
		} else if (muted) {
			resetInputPanel();
			emojiBtn.setVisibility(View.GONE);
			inputShowLayout.setVisibility(View.GONE);
			cannotInputView.setText("暂不能发言");
			cannotInputView.setVisibility(View.VISIBLE);
			KeyboardUtils.hideKeyBoard(getApplicationContext(), inputEdit);
		} else {
			inputShowLayout.setVisibility(View.VISIBLE);
			cannotInputView.setVisibility(View.GONE);
		}

		// The first page is loaded from the current time backwards; the loading indicator is
		// dismissed in pullHistory.
		showLoading();
		pullHistory(50, System.currentTimeMillis());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters with the same observer instances that were registered, then leaves the room
		// on the server.
		observeMessages(false);
		NIMClient.getService(ChatRoomService.class).exitChatRoom(account);
		long curTime = System.currentTimeMillis() / 1000L;
		if (curTime > startTime && curTime < endTime) {

		}
	}

	/**
	 * Pull-up loading is disabled in initListView, so this callback has no work.
	 */
	@Override
	public void onLoadMore() {

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the flag routes later messages to full system notifications. Any audio the
		// adapter is playing is stopped.
		isResumed = false;
		adapter.getAdapterPlayViewHandle().stopPlaying();
	}

	@Override
	public void onRefresh() {

		// After a 1 s delay, requests 50 messages older than the oldest loaded one, or older than
		// now before any page exists. The current size is recorded first so pullHistory can
		// restore the reading position.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				long time;
				if (earliestMessageTime > 0) {
					time = earliestMessageTime;
				} else {
					time = System.currentTimeMillis();
				}
				refreshOffset = messages.size();
				pullHistory(50, time - 1);
			}
		}, 1000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isResumed = true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 判断是否滚到最后一行
		if (totalItemCount - (firstVisibleItem + visibleItemCount) < 2) {
			autoScroll = true;
		} else {
			autoScroll = false;
		}

		synchronized (listView) {
			// Caps the unread count at the rows still below the last visible one. Example: 50
			// messages, last visible 45, count 8 becomes 5.
			if (newMessageCount > 0 && !autoScroll) {
				int lastVisible = listView.getLastVisiblePosition();
				int left = messages.size() - lastVisible;
				if (newMessageCount > left) {
					newMessageCount = left;
				}
				if (newMessageCount < 100) {
					newMessageTip.setText(newMessageCount + "");
				} else {
					newMessageTip.setText("...");
				}
			} else {
				// Hides the tip once nothing is pending or the bottom is in view.
				newMessageTip.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onSendToNet(String path, long length) {
		super.onSendToNet(path, length);
		sendAudio(path, length);
	}

	/**
	 * 发送语音消息
	 *
	 * @param path
	 * @param duration
	 */
	private void sendAudio(String path, long duration) {
		// Sends without the resend flag and appends the local message at once. Its status changes
		// arrive through messageStatusObserver.
		ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomAudioMessage(account, new File(path), duration);

		NIMClient.getService(ChatRoomService.class).sendMessage(message, false);
		messages.add(message);
		adapter.notifyDataSetChanged();
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(messages.size());
			}
		});
	}

	/**
	 * 聊天室信息更新
	 *
	 * @param ex 聊天室信息
	 */
	private void applyRoomInfo(Map<String, Object> ex) {

		// Each key is applied only when present with the expected type; missing keys keep their
		// earlier values. "quiet" is true only for the string "1". If the role lists are still
		// null afterwards, they become empty lists so the contains checks below can run. Nothing
		// is changed when the map is null.
		if (ex != null) {
			Object ob = ex.get("admin");
			if (ob != null && ob instanceof ArrayList<?>) {
				adminList = (ArrayList<String>) ob;
			}
			if (adminList == null)
				adminList = new ArrayList<String>();

			ob = ex.get("speaker");
			if (ob != null && ob instanceof ArrayList<?>) {
				speakerList = (ArrayList<String>) ob;
			}
			if (speakerList == null)
				speakerList = new ArrayList<String>();

			ob = ex.get("quiet");
			if (ob != null && ob instanceof String) {
				quiet = ((String) ob).equals("1");
			}

			ob = ex.get("stime");
			if (ob != null && ob instanceof String) {
				startTime = KeyboardUtils.string2long((String) ob);
			}

			ob = ex.get("etime");
			if (ob != null && ob instanceof String) {
				endTime = KeyboardUtils.string2long((String) ob);
			}

			if (quiet && !adminList.contains("app" + app.userProfile.getZys_uid())
					&& !speakerList.contains("app" + app.userProfile.getZys_uid())) {
				resetInputPanel();
				emojiBtn.setVisibility(View.GONE);
				inputShowLayout.setVisibility(View.GONE);
				cannotInputView.setText("暂不能发言");
				cannotInputView.setVisibility(View.VISIBLE);
				KeyboardUtils.hideKeyBoard(getApplicationContext(), inputEdit);
			} else if (muted) {
				resetInputPanel();
				emojiBtn.setVisibility(View.GONE);
				inputShowLayout.setVisibility(View.GONE);
				cannotInputView.setText("暂不能发言");
				cannotInputView.setVisibility(View.VISIBLE);
				KeyboardUtils.hideKeyBoard(getApplicationContext(), inputEdit);
			} else {
				inputShowLayout.setVisibility(View.VISIBLE);
				cannotInputView.setVisibility(View.GONE);
			}

			// The adapter gets the new role lists and redraws.
			adapter.setAdminInfo(adminList);
			adapter.setSpeakerInfo(speakerList);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * true registers and false unregisters the status, attachment-progress, kick-out and receive
	 * observers together.
	 */
	private void observeMessages(boolean register) {
		NIMClient.getService(ChatRoomServiceObserver.class).observeMsgStatus(messageStatusObserver, register);
		NIMClient.getService(ChatRoomServiceObserver.class).observeAttachmentProgress(attachmentProgressObserver, register);
		NIMClient.getService(ChatRoomServiceObserver.class).observeKickOutEvent(kickOutObserver, register);
		NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(receiveMessageObserver, register);
	}

	/**
	 * 发送文本消息
	 *
	 * @param text
	 */
	private void sendText(String text) {
		ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomTextMessage(account, text);
		NIMClient.getService(ChatRoomService.class).sendMessage(message, false);
		messages.add(message);
		adapter.notifyDataSetChanged();
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(messages.size());
			}
		});
	}

	/**
	 * 发送图片消息
	 *
	 * @param localPath
	 */
	private void sendImage(String localPath) {
		// The image is loaded scaled to 800 by 800 through ImageUtils; a null bitmap means it
		// could not be read.
		Bitmap bitmap = ImageUtils.getSizedBitmap(800, 800, localPath);
		if (bitmap == null) {
			ToastUtils.showToastLong(ChatRoomActivity.this, "图片可能已经损坏或过大，请重试");
		} else {
			// 保存路径和文件名
			String name = localPath.substring(localPath.lastIndexOf("/"));
			FileUtils.saveBmpToSDCard(bitmap, 100, AppConfig.rootDir + "imgcache", name);
			// The bitmap is recycled once saved, since the message refers to the saved file, not
			// the bitmap.
			bitmap.recycle();
			ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomImageMessage(account, new File(AppConfig.rootDir + "imgcache/" + name), "");
			NIMClient.getService(ChatRoomService.class).sendMessage(message, false);
			messages.add(message);
			adapter.notifyDataSetChanged();
			listView.post(new Runnable() {
				@Override
				public void run() {
					listView.setSelection(messages.size());
				}
			});
		}
	}

	/**
	 * 发送语音转文字请求
	 *
	 * @param path 语音文件路径
	 */
	@SuppressLint("UseSparseArrays")
	private void convertVoiceToText(String path) {
		// Keyed by the id just assigned in voiceToTextClickListener. Because each tap gets a new
		// id, the entry is normally absent and the request goes ahead. An id still marked true
		// returns early.
		if (voiceRequestStates == null) {
			voiceRequestStates = new HashMap<Integer, Boolean>();
		}
		if (!voiceRequestStates.containsKey(voiceRequestId) || !voiceRequestStates.get(voiceRequestId)) {
			voiceRequestStates.put(voiceRequestId, true);
		} else { // 正在请求, 不再发请求
			return;
		}
		HttpParams params = new HttpParams();
		params.put("path", path);

		// The host comes from a system property with a built-in default. The signed params carry
		// the audio path, and voiceRequestId is passed through so the callbacks receive it as
		// requestId.
		NetworkClient.get(System.getProperty(BNApplication.IM_HOST_PROPERTY, "https://voice.example") + "/im/soft/audio_to_text", NetworkClient.customSignRequestParamsEC(params), voiceRequestId, new ResponseCallback() {

			@Override
			public void onBefore(BaseRequest request, int requestId) {
			}

			@Override
			public void onCacheError(Call call, Exception e, int requestId) {
			}

			@Override
			public void onCacheSuccess(String cacheResponse, Call call, int requestId) {
			}

			@Override
			public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed, int requestId) {

			}

			@Override
			public void onSuccess(String response, int requestId) {
				// Clears the in-flight flag first. On code 200, the returned data is stored in the
				// matching message's local extension under "voice2text" and the list redraws.
				voiceRequestStates.put(requestId, false);
				BaseResponse base = JSONObject.parseObject(response, BaseResponse.class);
				Logger.i("json", base.toString());
				if (base.getCode() == 200) {
					String uuid = voiceRequestUuids.get(requestId);
					for (ChatRoomMessage msg : messages) {
						if (msg.getUuid().equals(uuid)) {
							Map<String, Object> ex = new HashMap<String, Object>();
							ex.put("voice2text", base.getData());
							msg.setLocalExtension(ex);
							adapter.notifyDataSetChanged();
							break;
						}
					}
				} else {
					// On a non-200 code the row shows the failure text and the uuid mapping is
					// dropped, as on a network error, so a later tap can ask again.
					handleNetErr(null, null, null, requestId);
				}
			}

			@Override
			public void onAfter(String cacheResponse, Exception e, int requestId) {
			}

			@Override
			public boolean disableListener() {
				return false;
			}

			@Override
			public void handleNetErr(Call task, Response response, Exception e, int requestId) {
				// Marks the request finished, writes a failure text under "voice2text" on the
				// matching message, and drops the uuid mapping so the same message can be tapped
				// again.
				voiceRequestStates.put(requestId, false);
				String uuid = voiceRequestUuids.get(requestId);
				for (ChatRoomMessage msg : messages) {
					if (msg.getUuid().equals(uuid)) {
						Map<String, Object> ex = new HashMap<String, Object>();
						ex.put("voice2text", "转换失败, 请重试");
						msg.setLocalExtension(ex);
						adapter.notifyDataSetChanged();
						break;
					}
				}
				voiceRequestUuids.remove(requestId);
			}
		});
	}

}
