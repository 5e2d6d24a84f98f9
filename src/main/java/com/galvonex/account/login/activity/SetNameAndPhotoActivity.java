/*
 * Lets the user set a display name and profile photo, prefilled from the avatar key and name
 * passed in the intent. Tapping the photo offers camera or gallery. onActivityResult prepares
 * files through a TaskManager task, then starts a crop that writes into the shared file field, and
 * a successful crop uploads that file. resetTempFile replaces that field before each capture and
 * crop, so the crop output is whatever file it last created. Confirming from the button or the
 * title bar sends the trimmed name; on success the name is saved locally and the page finishes
 * with RESULT_OK.
 */
package com.galvonex.account.login.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.core.content.FileProvider;

import com.hszy.yzj.R;
import com.kdweibo.android.data.prefs.UserPrefs;
import com.kdweibo.android.domain.User;
import com.kdweibo.android.image.ImageLoader;
import com.kdweibo.android.image.ImageUtils;
import com.kdweibo.android.network.TaskManager;
import com.kdweibo.android.network.exception.AbsException;
import com.kdweibo.android.ui.SwipeBackActivity;
import com.galvonex.common.util.KeyboardUtils;
import com.kdweibo.android.util.PhotoUtils;
import com.kdweibo.android.util.ResourceUtils;
import com.kdweibo.android.util.StringUtils;
import com.kdweibo.android.util.TrackUtil;
import com.galvonex.common.util.ViewUtils;
import com.kingdee.eas.eclite.model.Me;
import com.kingdee.eas.eclite.ui.utils.ToastUtils;
import com.kingdee.emp.data.account.AccountConfig;
import com.galvonex.account.login.data.AccountStore;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.ChangeUserNameRequest;
import com.galvonex.request.ChangeUserPhotoRequest;
import com.galvonex.utils.FileDirUtils;
import com.galvonex.utils.FileNameUtils;

import java.io.File;
import java.io.IOException;

public class SetNameAndPhotoActivity extends SwipeBackActivity {
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private final int ACTION_CAMERA = 1;
	private final int ACTION_GALLERY = 0;
	private final int ACTION_CROP = 2;

	/**
	 * Current target file: first the camera output, then the crop output after resetTempFile
	 * replaces it; it is uploaded after a crop.
	 */
	File file;
	private ImageView photoView;
	private Button confirmButton;
	private EditText nameInput;
	private View rootView;
	private String photoUrl;
	private String userName;

	private AccountConfig accountCache = AccountConfig
			.getInstance();

	@Override
	protected void setupTitleBar() {
		super.setupTitleBar();

		titleBar.setTopTitle(ResourceUtils.getString(R.string.add_person_info));
		// The right title button is hidden but still wired to onConfirmClicked.
		titleBar.setRightBtnStatus(View.GONE);

		titleBar.setRightBtnText(ResourceUtils.getString(R.string.act_enterprise_auth_input_btn_next_text));
		titleBar.setTopRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onConfirmClicked();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setting_photoname);
		initActionBar(this);
		photoUrl = getIntent().getStringExtra("BUNDLE_AVATAR_URL");
		userName = getIntent().getStringExtra("BUNDLE_USERNAME");

		initViews();
		bindListeners();
	}

	private void openGallery() {
		// getGalleryIntent may return null, and then nothing opens.
		Intent intent = PhotoUtils.getGalleryIntent(this);
		if (intent != null) {
			startActivityForResult(intent, ACTION_GALLERY);
		}
	}


	private void openCamera() {
		// A fresh empty file is made first, so the camera writes to a new path.
		resetTempFile();
		PhotoUtils.startCamera(this, ACTION_CAMERA, file);
	}

	private void cacheImage(File file) {
		if (file == null) {
			return;
		}
		String path = file.getAbsolutePath();

		ImageUtils.cacheLocalImage(path, null);
	}

	/**
	 * The picked gallery uri, kept in a field so the task's onSuccess can read it later.
	 */
	private Uri uri = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, including a cancelled crop, which leaves the
		// photo as it was.
		if (resultCode != RESULT_OK) {
			return;
		}
		TaskManager.Task callback = null;
		if (requestCode == ACTION_GALLERY) {
			if (resultCode != RESULT_OK) {
				return;
			}
			uri = data.getData();
			// The task only creates a new crop output file; the crop then reads the picked uri and
			// writes into that file.
			callback = new TaskManager.Task<Object>() {
				@Override
				public void run(Object parameters) throws AbsException {
					resetTempFile();
				}

				@Override
				public void onFail(Object parameters, AbsException e) {
				}

				@Override
				public void onSuccess(Object result) {
					Intent intent = PhotoUtils.getCropIntent(
							getApplicationContext(), file, uri, false);
					startActivityForResult(intent, ACTION_CROP);
				}
			};
		} else if (requestCode == ACTION_CAMERA) {
			if (resultCode != RESULT_OK) {
				return;
			}
			callback = new TaskManager.Task<Object>() {
				File tempFile = null;

				@Override
				public void run(Object parameters) throws AbsException {
					// Caches the shot, renames it to the same path plus ".tmp", then points file
					// at a new empty file. The crop reads the .tmp copy and writes into the new
					// file, so input and output never share a path.
					cacheImage(file);
					tempFile = new File(file.getAbsolutePath() + ".tmp");
					file.renameTo(tempFile);
					resetTempFile();
				}

				@Override
				public void onFail(Object parameters, AbsException e) {
				}

				@Override
				public void onSuccess(Object result) {
					if (SetNameAndPhotoActivity.this != null
							&& !SetNameAndPhotoActivity.this.isFinishing()) {
						Intent intent;
						// From Android N on, other apps get a FileProvider content uri, because
						// passing file uris to them is refused there; older versions get a plain
						// file uri.
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
							intent = PhotoUtils.getCropIntent(
									getApplicationContext(), file, FileProvider.getUriForFile(SetNameAndPhotoActivity.this, PhotoUtils.AUTHORITY, tempFile), true);
						} else {
							intent = PhotoUtils.getCropIntent(
									getApplicationContext(), file, Uri.fromFile(tempFile), true);
						}
						startActivityForResult(intent, ACTION_CROP);
					}
				}
			};
		} else {
			// The crop writes straight into file, so the upload uses that file and ignores the
			// returned intent data.
			if (requestCode == ACTION_CROP) {
				if (resultCode == RESULT_OK) {
					if (file != null) {
						uploadPhoto(file);
					}
				}
			}
			return;
		}
		TaskManager.runTask(null, callback);
	}

	public void uploadPhoto(File file) {


		// Shows the local file at once, before the upload finishes.
		ImageLoader.load(this, file.getAbsolutePath(), photoView, R.drawable.common_img_people);
		ChangeUserPhotoRequest request = new ChangeUserPhotoRequest(new Response.Listener<String>() {
			@Override
			protected boolean isCancelled() {
				return isFinishing();
			}

			@Override
			protected void onFail(NetworkException exception) {
				String errorMessage = exception.getErrorMessage();
				// A blank server message is replaced by the generic error text, and loading an
				// empty url puts the placeholder back.
				errorMessage = StringUtils.isBlank(errorMessage) ? ResourceUtils.getString(R.string.request_server_error) : errorMessage;
				ToastUtils.showToast(SetNameAndPhotoActivity.this, errorMessage);
				ImageLoader.load(SetNameAndPhotoActivity.this, "", photoView, R.drawable.common_img_people);
			}

			@Override
			protected void onSuccess(String photoKey) {
				// The server returns a key rather than a full url. The key is saved in the current
				// user and in the account store, and the image is reloaded from the url built from
				// it.
				if (null != photoKey) {
					String url = ImageUtils.getPhotoUrl(photoKey);
					User user = UserPrefs.getCurrentUser();
					user.profileImageUrl = photoKey;
					UserPrefs.saveCurrentUser(user);
					AccountStore profile = new AccountStore();
					profile.updateAvatar(user.id, user.profileImageUrl);
					ImageLoader.load(SetNameAndPhotoActivity.this, url, photoView, R.drawable.common_img_people);
				}
			}
		});
		// The upload sends the token pair, the app key, open_eid from Me and the file path.
		request.setParams(UserPrefs.getToken(), UserPrefs.getTokenSecret(), com.kdweibo.android.config.AppConfig.APP_KEY,
				Me.get().open_eid,
				file.getAbsolutePath());
		NetManager.getInstance().sendRequest(request);
	}

	protected void initViews() {
		rootView = findViewById(R.id.root_view);
		nameInput = (EditText) findViewById(R.id.inputPassword);
		photoView = (ImageView) findViewById(R.id.photo);
		confirmButton = (Button) findViewById(R.id.finish_person_info_confirm);
		// photoUrl from the intent is a key and goes through getPhotoUrl, the same as the key an
		// upload returns.
		if (!TextUtils.isEmpty(photoUrl)) {
			ImageLoader.load(this, ImageUtils.getPhotoUrl(photoUrl), photoView);
		}

		if (!TextUtils.isEmpty(userName)) {
			nameInput.setText(userName);
			ViewUtils.setupEditText(nameInput);
		}
	}

	protected void bindListeners() {
		rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				KeyboardUtils.hideKeyboard(SetNameAndPhotoActivity.this);
			}
		});

		photoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(SetNameAndPhotoActivity.this);
				String[] items = new String[]{
						ResourceUtils.getString(R.string.multexpression_item_camera),
						ResourceUtils.getString(R.string.contact_choose_picture),
						ResourceUtils.getString(R.string.cancel)};
				builder.setTitle(ResourceUtils.getString(R.string.ext_173))
						.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == 0) {
									openCamera();
								} else if (which == 1) {
									openGallery();
								}
							}
						});
				builder.create().show();
				TrackUtil.trackEvent("settings_personal_headpicture");
			}
		});

		ViewUtils.setupScrollView((ScrollView) findViewById(R.id.setting_photoname_scroll));

		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onConfirmClicked();
			}
		});
	}

	/**
	 * Points file at a new name in the photo directory, deletes any file already there and creates
	 * it empty. A failed create is only printed, so file then names a path that does not exist.
	 */
	public void resetTempFile() {
		file = new File(FileDirUtils.getPhotoDir(),
				FileNameUtils.createFileName(null));
		if (file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void onConfirmClicked() {

		// Trimmed before checking, so a name made only of spaces counts as empty and sends no
		// request.
		if (isTextEmpty(nameInput)) {
			ToastUtils.showToast(this, ResourceUtils.getString(R.string.edit_colleague_info_4));
		} else {
			changeUserName(nameInput.getText().toString().trim());
		}
	}

	protected boolean isTextEmpty(EditText textView) {
		String text = textView.getText().toString().trim();
		return text == null || text.length() <= 0;
	}

	public void changeUserName(final String newName) {
		// Failure only shows a toast and keeps the page open. Success updates the stored user and
		// the in-memory Me name before finishing with RESULT_OK.
		ChangeUserNameRequest request = new ChangeUserNameRequest(new Response.Listener<Void>() {

			@Override
			protected void onFail(NetworkException exception) {
				ToastUtils.showToast(SetNameAndPhotoActivity.this, exception.getErrorMessage());
			}

			@Override
			protected void onSuccess(Void result) {
				User user = UserPrefs.getCurrentUser();
				user.screenName = newName;
				UserPrefs.saveCurrentUser(user);
				Me.get().name = newName;

				setResult(RESULT_OK);
				finish();
			}
		});
		request.setParams(UserPrefs.getToken(), UserPrefs.getTokenSecret(), com.kdweibo.android.config.AppConfig.APP_KEY, newName,
				Me.get().open_eid);
		NetManager.getInstance().sendRequest(request);
	}
}
