/*
 * Wraps the Facebook Android SDK for the activity that MTSDK holds: login and logout, graph
 * requests, feed and request dialogs, photo upload, and opening a page. Each method reads the
 * SDK's active Session through Session.getActiveSession() and uses the MTSDK activity for dialogs,
 * intents and posting to the UI thread. postWall, getMeProfile and doGraphApi check isLoggedIn
 * first. Without a session they call login with a listener that repeats the same call once the
 * token arrives. Dialogs are shown on the UI thread, and several callbacks also forward their
 * results to a ResultListener on the UI thread.
 */
package vn.lanbevan.sdk.event.controller.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.internal.Utility;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.facebook.widget.WebDialog.FeedDialogBuilder;
import com.facebook.widget.WebDialog.OnCompleteListener;
import com.facebook.widget.WebDialog.RequestsDialogBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.lanbevan.sdk.event.mtsdk.MTSDK;
import vn.lanbevan.sdk.eventsdk.R;
import vn.lanbevan.sdk.lib.ResultListener;

public class FacebookService {
	protected static final String TAG = "AndroidSocialNetwork";
	/**
	 * Base URL that getAvatarURL prefixes to a user id.
	 */
	public static final String graphUrl = "http://graph.facebook.com/";
	/**
	 * Publish permissions requested when login opens a session that is neither open nor closed.
	 */
	private static final List<String> PERMISSIONS = Arrays
			.asList("publish_stream", "user_friends", "publish_actions",
					"invitable_friends");

	/**
	 * Created lazily by getInstance and shared by every caller.
	 */
	static FacebookService instance;

	static final String loadingName = "...";

	/**
	 * Read by getName. A missing id yields null there.
	 */
	static ArrayMap<String, String> cacheFBName = new ArrayMap<String, String>();

	public static FacebookService getInstance() {
		if (instance == null) {
			instance = new FacebookService();
		}

		return instance;
	}

	/**
	 * The callback passed to whichever open path login takes, so the SDK reports back to the
	 * listener given to that call.
	 */
	SessionStatusCallback statusCallback;

	/**
	 * Replaces statusCallback on every call. Each SessionStatusCallback removes itself when the
	 * session opens, so earlier listeners are unregistered as well.
	 */
	public void login(final ResultListener<String> result) {
		statusCallback = new SessionStatusCallback(result);

		Session session = Session.getActiveSession();

		// There are three cases. An open session reports its token at once. A session that is
		// neither open nor closed is opened for publish with PERMISSIONS. A closed or absent session
		// goes through openActiveSession with the login UI allowed.
		if (session != null) {
			if (session.isOpened()) {
				if (result != null) {
					// An already open session answers on the caller's thread without registering
					// statusCallback.
					result.onSuccess(session.getAccessToken());
				}
			} else if (!session.isOpened() && !session.isClosed()) {
				session.openForPublish(new Session.OpenRequest(MTSDK.getInstance()
						.getActivity()).setPermissions(PERMISSIONS).setCallback(
						statusCallback));
			} else {
				Session.openActiveSession(MTSDK.getInstance().getActivity(),
						true, statusCallback);
			}
		} else {
			Session.openActiveSession(MTSDK.getInstance().getActivity(), true,
					statusCallback);
		}
	}

	Session.StatusCallback statusCallbacks = new Session.StatusCallback() {

		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			String s = "Facebook session status changed - " + session.getState()
					+ " - Exception: " + exception;

			if (!session.isOpened()) {
				List<String> permis = session.getPermissions();
				if (permis.contains("publish_actions")) {

				}

			}
		}
	};

	/**
	 * The session is closed only when it is open, but onComplete receives onSuccess(null) in every
	 * case, including when there is no session.
	 */
	public void logout(ResultListener<String> onComplete) {
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			session.closeAndClearTokenInformation();
		}

		if (onComplete != null) {
			onComplete.onSuccess(null);
		}
	}

	public boolean isLoggedIn() {
		return Session.getActiveSession() != null
				&& Session.getActiveSession().isOpened();
	}

	/**
	 * Shows the app-request dialog with the invite title and message strings. Null values show
	 * nothing. A bundle with a "request" id shows the success message, and a bundle without one
	 * shows the no-friend message.
	 */
	private void sendRequestDialog() {
		WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(
				MTSDK.getInstance().getActivity(), Session.getActiveSession())
				.setTitle(
						MTSDK.getInstance().getActivity()
								.getString(R.string.common_invite_title))
				.setMessage(
						MTSDK.getInstance().getActivity()
								.getString(R.string.common_invite_string))
				.setOnCompleteListener(new OnCompleteListener() {

					@Override
					public void onComplete(Bundle values,
							FacebookException error) {
						if (values != null) {
							String requestId = values.getString("request");
							if (requestId != null) {
								showInfoDialog(MTSDK
										.getInstance()
										.getActivity()
										.getString(R.string.common_invite_success));
							} else {
								showInfoDialog(MTSDK
										.getInstance()
										.getActivity()
										.getString(
												R.string.common_invite_no_friend));
							}
						}
					}
				})).build();
		requestsDialog.show();
	}

	/**
	 * Builds a non-cancelable alert that uses the error dialog title for every message, including
	 * success ones; OK only dismisses it.
	 */
	private void showInfoDialog(String info) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				MTSDK.getInstance().getActivity());
		alertDialogBuilder.setTitle(MTSDK.getInstance().getActivity()
				.getString(R.string.error_dialog_title));
		alertDialogBuilder
				.setMessage(info)
				.setCancelable(false)
				.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/** checkLike's failure, handed to the listener on the UI thread as its success is. */
	private static void failOnUiThread(final ResultListener<String> listener, final String message) {
		if (listener != null) {
			MTSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					listener.onFail(message);
				}
			});
		}
	}

	/**
	 * executeBatchAndWait blocks the calling thread until the graph request for me/likes/<pageID>
	 * returns. The callback then hands each outcome to the UI thread.
	 */
	public void checkLike(String pageID,
			final ResultListener<String> checkComplete) {
		if (Session.getActiveSession().isOpened()) {
			Request.executeBatchAndWait(Request.newGraphPathRequest(
					Session.getActiveSession(), "me/likes/" + pageID,
					new Request.Callback() {
						@Override
						public void onCompleted(Response response) {
							// Without a graph object the listener fails with the SDK error
							// message, or with null when there is no error object.
							if (response.getGraphObject() == null) {
								failOnUiThread(checkComplete, response.getError() != null ? response
										.getError().getErrorMessage() : null);
								return;
							}
							JSONObject innerJSONObject = response
									.getGraphObject().getInnerJSONObject();
							try {
								// getJSONArray throws JSONException when "data" is missing or is
								// not an array, which leads to the failure path. Otherwise the
								// array is not read further.
								innerJSONObject.getJSONArray("data");

								if (checkComplete != null) {

									MTSDK.getInstance().getActivity()
											.runOnUiThread(new Runnable() {
												@Override
												public void run() {
													checkComplete
															.onSuccess(null);
												}
											});

								}

							} catch (JSONException e) {
								failOnUiThread(checkComplete, e.getMessage());
							}
						}
					}));
		}
	}

	/**
	 * Returns null when there is no active session.
	 */
	public String getAccessToken() {
		if (Session.getActiveSession() != null) {
			return Session.getActiveSession().getAccessToken();
		}

		return null;
	}

	public void inviteFriends() {

	}

	/**
	 * Building and starting the upload are posted to the UI thread, so this returns before the
	 * request begins.
	 */
	public void postPhoto(final byte[] data, final String caption,
			final ResultListener<Object> onComplete) {

		MTSDK.getInstance().getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Bundle params = new Bundle();
				params.putString("caption", caption);
				// If we are uploading a raw byte[] pass it as the photo
				// parameter
				params.putByteArray("photo", data);

				Request postPhotoTask = new Request(Session.getActiveSession(),
						"me/photos", params, HttpMethod.POST,
						new Request.Callback() {
							@Override
							public void onCompleted(Response response) {
								// On success the listener gets the new photo's "id" property. A
								// response with no graph object calls onFail(null).
								if (response.getGraphObject() != null) {
									if (onComplete != null) {
										onComplete.onSuccess(response
												.getGraphObject().getProperty(
														"id"));
									}
								} else {
									if (onComplete != null) {
										onComplete.onFail(null);
									}
								}
							}
						});

				postPhotoTask.executeAsync();
			}
		});

	}

	/**
	 * Posts the given params to me/feed through a RequestAsyncTask. No listener is told the
	 * outcome: the callback only reads the returned id and logs a JSON error if the id is absent.
	 */
	public void PostToWall(Bundle postParams) {
		final Session session = Session.getActiveSession();
		Request.Callback callback = new Request.Callback() {
			public void onCompleted(Response response) {
				FacebookRequestError error = response.getError();
				if (error != null) {
					// Error posting to Facebook
				} else {
					// Successfully posted to Facebook
					JSONObject innerJSONObject = response.getGraphObject()
							.getInnerJSONObject();
					try {
						innerJSONObject.getString("id");
					} catch (JSONException e) {
						Log.i("Facebook error", "JSON error " + e.getMessage());
					}
				}
			}
		};

		Request request = new Request(session, "me/feed", postParams,
				HttpMethod.POST, callback);
		RequestAsyncTask task = new RequestAsyncTask(request);
		task.execute();
	}

	/**
	 * Each top-level key of jsonString becomes a string entry in the feed dialog params, so
	 * {"link":"a","name":"b"} gives link=a and name=b.
	 */
	public void postWall(final String jsonString,
			final ResultListener<String> onCompleted) {
		if (isLoggedIn()) {

			Bundle params = new Bundle();
			try {
				JSONObject o = new JSONObject(jsonString);

				Iterator<String> keyIterator = o.keys();
				ArrayList<String> keys = new ArrayList<String>();
				while (keyIterator.hasNext()) {
					keys.add(keyIterator.next());
				}

				for (int i = 0; i < keys.size(); i++) {
					String key = keys.get(i);
					params.putString(key, o.getString(key));
				}
			} catch (Exception e1) {
				// A parse error is only logged, and the dialog still opens with the entries copied
				// so far.
				Log.d(TAG, e1.getMessage());
			}

			// The builder is created on the calling thread, but build and show run on the UI
			// thread.
			final FeedDialogBuilder feedDialogBuilder = new FeedDialogBuilder(
					MTSDK.getInstance().getActivity(),
					Session.getActiveSession(), params);

			feedDialogBuilder.setOnCompleteListener(new OnCompleteListener() {

				@Override
				public void onComplete(Bundle values, FacebookException error) {
					// Completed values report only a non-empty post_id, so a result without
					// post_id calls neither listener method. Null values pass the error's message
					// to onFail.
					if (values != null) {
						String post_id = values.getString("post_id");
						if (!Utility.isNullOrEmpty(post_id)) {
							onCompleted.onSuccess(post_id);
						}
					} else {
						onCompleted.onFail(error.getMessage());
					}
				}
			});

			MTSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					feedDialogBuilder.build().show();
				}
			});

		} else {
			// Without a session, login runs first. Its success calls postWall again with the same
			// arguments, which then takes the logged-in branch.
			login(new ResultListener<String>() {

				@Override
				public void onSuccess(String loginResult) {
					postWall(jsonString, onCompleted);
				}

				@Override
				public void onFail(String reason) {

				}
			});

		}
	}

	/**
	 * Each argument is placed between quotes as given, so otherID "42" and title "Hi" produce
	 * {"to":"42","name":"Hi",...}. A null argument becomes the text null inside the quotes.
	 * postWall then handles login and the dialog.
	 */
	public void postToOtherWall(String otherID, String title, String caption,
			String description, String link, String picture,
			final ResultListener<String> onCompleted) {
		String jsonString = "{";
		jsonString += "\"to\"" + ":" + "\"" + otherID + "\"";
		jsonString += ",\"name\"" + ":" + "\"" + title + "\"";
		jsonString += ",\"caption\"" + ":" + "\"" + caption + "\"";
		jsonString += ",\"description\"" + ":" + "\"" + description + "\"";
		jsonString += ",\"link\"" + ":" + "\"" + link + "\"";
		jsonString += ",\"picture\"" + ":" + "\"" + picture + "\"";

		jsonString += "}";
		postWall(jsonString, onCompleted);
	}

	public void sendRequest(String[] sendIDs, final String title,
			String message, String notifyText, final String jsonData,
			final ResultListener<String> onCompleted) {
		// Joins the recipient ids with commas, so {"1","2","3"} gives "1,2,3". A null or empty
		// array leaves to empty.
		String to = "";

		if (sendIDs != null) {
			for (int i = 0; i < sendIDs.length; i++) {
				to += sendIDs[i];

				if (i < sendIDs.length - 1) {
					to += ",";
				}
			}
		}
		final RequestsDialogBuilder requestsDialogBuilder = new RequestsDialogBuilder(
				MTSDK.getInstance().getActivity(),
				Session.getActiveSession());

		requestsDialogBuilder.setMessage(message);
		requestsDialogBuilder.setTitle(title);
		requestsDialogBuilder.setTo(to);

		requestsDialogBuilder.setOnCompleteListener(new OnCompleteListener() {

			@Override
			public void onComplete(Bundle values, final FacebookException error) {
				if (values != null) {
					String request = values.getString("request");
					if (!Utility.isNullOrEmpty(request)) {
						String jsonString = "{ \"requestID\": \"%s\", \"token\" : \"%s\", \"ids\": [%s]}";
						String ids = "";
						// The bundle size minus one is used as the recipient count, allowing for
						// the "request" entry. With keys request, to[0] and to[1] the size is 3,
						// so i runs over 0 and 1, and recipients a and b give "a","b".
						for (int i = 0, size = values.size() - 1; i < size; i++) {
							ids += "\"" + values.getString("to[" + i + "]")
									+ "\"";
							if (i < size - 1) {
								ids += ",";
							}
						}

						// Request r1, token t and the ids above give {"requestID": "r1", "token" :
						// "t", "ids": ["a","b"]}.
						final String returnData = String.format(jsonString,
								request, Session.getActiveSession()
										.getAccessToken(), ids);

						if (onCompleted != null) {
							MTSDK.getInstance().getActivity()
									.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											onCompleted.onSuccess(returnData);
										}
									});

						}
					}
				} else {
					if (onCompleted != null) {
						MTSDK.getInstance().getActivity()
								.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										onCompleted.onFail(error.getMessage());
									}
								});

					}
				}
			}
		});

		// Only build and show are posted to the UI thread. The listener is already attached, so
		// completion is handled as described above.
		MTSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				requestsDialogBuilder.build().show();
			}
		});

	}

	public void likePage(String pageID) {
		try {
			String uri = "fb://page/" + pageID;
			Intent intent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(uri));
			MTSDK.getInstance().getActivity().startActivity(intent);
		} // If the Facebook app is not installed then open the mobile web page
		catch (ActivityNotFoundException e) {
			String uri = "http://touch.facebook.com/pages/x/" + pageID;
			Intent i = new Intent(Intent.ACTION_VIEW,
					Uri.parse(uri));
			MTSDK.getInstance().getActivity().startActivity(i);
		}
	}

	/**
	 * Answers only from cacheFBName. On a miss the listener is never called.
	 */
	public void getName(String id, final ResultListener<String> onComplete) {
		String name = cacheFBName.get(id);

		if (name != null) {
			if (onComplete != null) {
				onComplete.onSuccess(name);
			}
		}
	}

	public String getAvatarURL(String id) {
		return graphUrl + id + "/picture?type=large";
	}

	/**
	 * When logged in, the "me" request runs asynchronously. result is called whenever the response
	 * is non-null, with the user object passed as is.
	 */
	public void getMeProfile(final ResultListener<GraphUser> result) {
		if (isLoggedIn()) {
			Request.newMeRequest(Session.getActiveSession(),
					new Request.GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user, Response response) {
							if (response != null) {
								result.onSuccess(user);
							}
						}
					}).executeAsync();
		} else {
			login(new ResultListener<String>() {

				@Override
				public void onSuccess(String loginResult) {
					getMeProfile(result);
				}

				@Override
				public void onFail(String reason) {

				}
			});
		}

	}

	public void doGraphApi(final String graphPath, final Bundle params, final ResultListener<GraphObject> result) {
		if (isLoggedIn()) {
			final Request request = new Request(Session.getActiveSession(),
					graphPath, params, HttpMethod.GET,
					new Request.Callback() {

						@Override
						public void onCompleted(Response response) {
							GraphObject graphObject = response
									.getGraphObject();
							FacebookRequestError error = response.getError();
							if (error != null) {
								result.onFail(error.getErrorMessage());
							} else {
								result.onSuccess(graphObject);
							}
						}
					});
			
			// executeAndWait blocks until the request completes, so it runs on a new thread
			// instead of the caller's. The callback passes either the SDK error message or the
			// graph object to result.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Request.executeAndWait(request);
					
				}
			}).start();
			
		} else {
			login(new ResultListener<String>() {

				@Override
				public void onSuccess(String loginResult) {
					doGraphApi(graphPath, params, result);
				}

				@Override
				public void onFail(String reason) {

				}
			});
		}
	}

	
		/**
		 * After login, requests the invitable-friends list with an excluded_ids query. The raw
		 * response is only logged under tag "123".
		 */
		public void doCustomeInviteFacebook(String content) {
		login(new ResultListener<String>() {

			@Override
			public void onSuccess(String loginResult) {
				Request inviteRequest = new Request(
						Session.getActiveSession(),
						"/me/invitable_friends?excluded_ids=['AVnSFBRzkQKBQft_71JNFmFadVTeYAHkWgZKFKkKb0RSDAnHCmcrqlxUB4YCktSTrdfkaLpULk2gW--ozoCBc0x6weWchuEdKQqwjGjkQSIUKw','AVlrtKbsu0NGfOXPOgSN-ckUUDLhwVIF2QsOHZmpzHws5t5E49UjB0JycKP9C3kuLndQYCGlh3gG2IF5YTxL_VkOXdHpbzjApq50tHVUzIICow','AVkIOFqFFRQXZEptXYhG22P6f8A-6JXz45PMx_Bwrba-NV5iNLXNfwZQgf89-H728bpmjDozv9MgU-XwbpOlZwxlfMd2J1T8QLXWcglxIIyRvg','AVkGuRtlhODDRdYTp_aIpXC_ljxE0H7Jkx8v54OFTsDdCj3zJkZ1H_y6vy5iwAxubCIGViXBp23SAsXkBBQFZIsicdFIZICDCqSgBguaDDIfyg']",
						(Bundle)null, HttpMethod.GET,
						new Request.Callback() {

							@Override
							public void onCompleted(Response response) {
								if(response == null)
									Log.w("123", "null");
								
								if (response!=null && response.getRawResponse()!=null) {
									Log.w("123", response.getRawResponse());
								} else {
									Log.w("123", "null respone");
								}
								
							}
						});
				
				inviteRequest.executeAsync();
			}

			@Override
			public void onFail(String reason) {

			}
		});
	}
	
	/**
	 * login reports an already open session at once, so in that case the invite dialog opens
	 * immediately.
	 */
	public void inviteFriend() {
		login(new ResultListener<String>() {

			@Override
			public void onSuccess(String loginResult) {
				sendRequestDialog();
			}

			@Override
			public void onFail(String reason) {
				
			}
		});
	}

    /**
     * Fullscreen flags are set on the dialog's window after build and before show, so the dialog
     * is displayed without the status bar.
     */
    private void openInviteDialog(Activity activity, Bundle params) {
        Dialog dialog = new RequestsDialogBuilder(activity, Session.getActiveSession(), params)
                .setOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(Bundle values, FacebookException error) {
                    }
                })
                .build();
        
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.show();
    }

	/**
	 * Passes the access token to the listener once the active session is open. It removes itself
	 * from the session that fired, so later state changes don't report again. Changes that leave
	 * the active session unopened are ignored.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		public ResultListener<String> _onComplete;

		public SessionStatusCallback(ResultListener<String> onComplete) {
			_onComplete = onComplete;
		}

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			Session currentSession = Session.getActiveSession();
			if (currentSession.isOpened()) {
				// The listener is removed before the token is reported, so even a listener that
				// starts another login cannot receive this callback twice.
				session.removeCallback(this);

				if (_onComplete != null) {
					_onComplete.onSuccess(Session.getActiveSession()
							.getAccessToken());

				}
			}
		}
	}
}
