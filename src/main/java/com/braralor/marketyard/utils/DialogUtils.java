/*
 * Static helpers build and show the app's dialogs, a date picker, a popup menu and a shared
 * progress spinner. Most dialogs go through buildAlertDialog. It inflates one alert layout, fills
 * the title, message and buttons from a DialogModel, optionally embeds a caller's view, then shows
 * and returns the dialog. Button taps call a DialogCallback and then dismiss the dialog. The other
 * prompts go through CommonDialogFragment with an anonymous DialogListener, tied to a
 * FragmentManager and a request tag. The only shared state is the static progressDialog, which
 * showProgress creates and hideProgress clears.
 */
package com.braralor.marketyard.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.provider.Settings;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentManager;

import com.braralor.marketyard.R;
import com.braralor.marketyard.activity.HomeActivity;
import com.braralor.marketyard.activity.LoginActivity;
import com.braralor.marketyard.activity.StateActivity;
import com.braralor.marketyard.model.ConfigModel;
import com.braralor.marketyard.model.DialogModel;
import com.braralor.marketyard.model.ProductDetailsModel;
import com.braralor.marketyard.request.SendRatingHandler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DialogUtils {

	/**
	 * Shows the network error prompt through CommonDialogFragment under requestTag. OK opens the
	 * system settings screen with the caller's requestCode, so the result returns to that
	 * activity's onActivityResult. Cancel only closes the prompt.
	 */
	public static void showNetworkErrorDialog(final Activity activity, final FragmentManager fragmentManager, final String requestTag, final int requestCode) {
		Resources resources = activity.getResources();

		DialogModel inputModel = new DialogModel(resources.getString(R.string.Oops), resources.getString(R.string.Please_check_your_network_connection),
				resources.getString(R.string.ok), resources.getString(R.string.cancel));
		CommonDialogFragment.showDialog(inputModel, new CommonDialogFragment.DialogListener() {
			@Override
			public void onPositiveClick() {
				// Open device network settings
				activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), requestCode);
			}

			@Override
			public void onNegativeClick() {
			}

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
			}
		}, fragmentManager, requestTag, activity);
	}

	/**
	 * Builds an alert dialog bases on the input
	 *
	 * @param context          Context used to inflate and show the dialog
	 * @param dialogModel      alert model that fills the layout depending on data
	 * @param customView       in case a custom view needs to be added in Linear layout
	 * @param dialogCallback   Callback on pressing buttons
	 * @return new AlertDialog
	 */
	public static AlertDialog buildAlertDialog(final Context context, DialogModel dialogModel, View customView, final DialogCallback dialogCallback) {

		// The layout is inflated with a null parent because the dialog, not a view group, becomes
		// its host through setView.
		LayoutInflater dialogElements = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = dialogElements.inflate(R.layout.alert_dialog, null);

		final TextView tvTitle = layout.findViewById(R.id.tvTitle);
		final TextView tvSubTitle = layout.findViewById(R.id.tvSubTitle);
		final LinearLayout llCustomView = layout.findViewById(R.id.llCustomView);
		LinearLayout llTwoButtons = layout.findViewById(R.id.llTwoButtons);
		LinearLayout llSingleButton = layout.findViewById(R.id.llSingleButton);

		TextView btLeft = layout.findViewById(R.id.btnLeft);
		TextView btRight = layout.findViewById(R.id.btnRight);
		TextView btSingle = layout.findViewById(R.id.btnSingle);

		// Example: the texts "", message, OK, "" hide the title, show the message, leave the left
		// button invisible, hide the two-button row and show btSingle labelled OK.
		if (dialogModel != null) {
			setHtmlText(tvTitle, dialogModel.getTitle(), false);
			setHtmlText(tvSubTitle, dialogModel.getMessage(), false);
			// The left (negative) button passes staysPlace true. With empty text it becomes
			// INVISIBLE and keeps its slot beside the right button, while the title, message and
			// right button collapse to GONE.
			setHtmlText(btLeft, dialogModel.getNegativeButtonText(), true);
			setHtmlText(btRight, dialogModel.getPositiveButtonText(), false);

			// Blank or null negative text switches to the single-button row. If the positive text
			// is blank too, neither row is made visible here.
			if(dialogModel.getNegativeButtonText() != null && dialogModel.getNegativeButtonText().trim().length() > 0) {
				//Ignore
			} else {
				llTwoButtons.setVisibility(View.GONE);
				if(dialogModel.getPositiveButtonText() != null && dialogModel.getPositiveButtonText().trim().length() > 0) {
					llSingleButton.setVisibility(View.VISIBLE);
					btSingle.setText(dialogModel.getPositiveButtonText());
				}
			}
		} else {
			// With no model, the title, message and both paired buttons are hidden, leaving only a
			// custom view, and cancellability keeps the builder's default.
			tvTitle.setVisibility(View.GONE);
			tvSubTitle.setVisibility(View.GONE);
			btLeft.setVisibility(View.GONE);
			btRight.setVisibility(View.GONE);
		}

		if (customView != null) {
			// customView becomes a child here, so it must not already have a parent; each caller
			// inflates a fresh layout for it.
			llCustomView.addView(customView);
			llCustomView.setVisibility(View.VISIBLE);
		} else {
			llCustomView.setVisibility(View.GONE);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(layout);
		if (dialogModel != null) {
			builder.setCancelable(dialogModel.isCancellable());
		}

		// The dialog is created before the listeners are attached because each click handler
		// dismisses this instance.
		final AlertDialog dialog = builder.create();

		// Each button calls the callback first and dismisses afterwards, so a callback can still
		// read views inside the dialog. A null callback makes the buttons only close it.
		btLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialogCallback != null) {
					dialogCallback.onNegative();
				}
				dialog.dismiss();
			}
		});

		btRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialogCallback != null) {
					dialogCallback.onPositive();
				}
				dialog.dismiss();
			}
		});

		// The single button reports onPositive, like the right button, because it carries the
		// positive text.
		btSingle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialogCallback != null) {
					dialogCallback.onPositive();
				}
				dialog.dismiss();
			}
		});

		// The dialog is shown before it is returned, so callers get a visible dialog they can
		// dismiss or search with findViewById.
		if (context != null) {
			dialog.show();
		}
		return dialog;
	}

	/**
	 * Non-blank text makes the view VISIBLE; blank or null text makes it INVISIBLE when staysPlace
	 * is true and GONE otherwise. Only TextViews receive text; other views only change visibility.
	 */
	private static void setHtmlText(View view, String text, boolean staysPlace) {
		if (text != null && text.trim().length() > 0) {
			if(view instanceof TextView) {
				try {
					// From API 24 the flag form of Html.fromHtml is used, where compact mode
					// separates block elements with single line breaks. Earlier versions use the
					// one-argument call.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						((TextView) view).setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
					} else {
						((TextView) view).setText(Html.fromHtml(text));
					}
				} catch (Exception e) {
					// If HTML parsing throws, the raw string is set unformatted, so non-blank
					// input still appears.
					e.printStackTrace();
					((TextView) view).setText(text);
				}
			}
			view.setVisibility(View.VISIBLE);
		} else {
			if(staysPlace) {
				view.setVisibility(View.INVISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Puts the pincode into a confirmation layout. The empty title and message collapse, leaving
	 * Confirm on the right for onPositive and Edit on the left for onNegative.
	 */
	public static AlertDialog showPincodeConfirmation(Context context, String pincode, DialogCallback dialogCallback) {
		LayoutInflater dialogElements = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = dialogElements.inflate(R.layout.layout_login_confirmation, null);
		TextView textView = layout.findViewById(R.id.txt_pincode_confirmation_phone_number);
		textView.setText(pincode);
		return buildAlertDialog(context, new DialogModel("", "", context.getString(R.string.confirm), context.getString(R.string.edit)), layout, dialogCallback);
	}

	/**
	 * Same shape, with Confirm and Cancel around an arbitrary caller view.
	 */
	public static AlertDialog showCustomViewDialog(Context context, View layout, DialogCallback dialogCallback) {
		return buildAlertDialog(context, new DialogModel("", "", context.getString(R.string.confirm), context.getString(R.string.cancel)), layout, dialogCallback);
	}

	public interface DialogCallback {
		void onPositive();

		void onNegative();
	}

	/**
	 * Yes/No exit prompt titled with the app name; the caller's listener decides what each answer
	 * does.
	 */
	public static void showExitDialog(final AppCompatActivity activity, final String requestTag, CommonDialogFragment.DialogListener listener) {
		Resources resources = activity.getResources();
		DialogModel inputModel = new DialogModel(resources.getString(R.string.app_name), resources.getString(R.string.Do_you_want_to_exit),
				resources.getString(R.string.yes), resources.getString(R.string.no));
		CommonDialogFragment.showDialog(inputModel, listener, activity.getSupportFragmentManager(), requestTag, activity);
	}

	/**
	 * Returns an unshown picker opened on today's day and month fifteen years back. It reports the
	 * chosen date as day, abbreviated English month and four-digit year. Example: if today is day
	 * 10 of month index 4 in year Y, the picker opens at Y-15, month 4, day 10. Picking that day
	 * calls onDateValid; picking day 11 calls onDateTooYoung.
	 */
	public static DatePickerDialog createDatePickerDialog(final Context context, final DatePickerListener listener) {
		Calendar calendar = Calendar.getInstance();
		final int currentYear = calendar.get(Calendar.YEAR);
		final int currentMonth = calendar.get(Calendar.MONTH);
		final int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

		final int minYear = currentYear - 15;
		DatePickerDialog.OnDateSetListener listener1 = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				Calendar calendar1 = Calendar.getInstance();
				// set keeps the time of day from getInstance; only the date part reaches the
				// formatted string.
				calendar1.set(year, monthOfYear, dayOfMonth);

				String formattedDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.UK).format(calendar1.getTime());

				// Indicates that the user has selected date less 15 years back
				if (year > minYear || (year == minYear && monthOfYear > currentMonth ||
						(year == minYear && monthOfYear == currentMonth && dayOfMonth > currentDay))) {
					// Only dates strictly after the cutoff reach onDateTooYoung. The cutoff day
					// itself and every earlier date go to onDateValid. monthOfYear is zero-based,
					// the same as Calendar.MONTH.
					listener.onDateTooYoung(formattedDate);
				} else {
					listener.onDateValid(formattedDate);
				}
			}
		};
		return new DatePickerDialog(context, listener1, minYear, currentMonth, currentDay);

	}

	public interface DatePickerListener {
		void onDateTooYoung(String date);

		void onDateValid(String date);
	}

	/**
	 * Instance wrapper that passes its arguments unchanged to the static buildAlertDialog.
	 */
	public AlertDialog createDialog(final Context context, final DialogModel model, View customView, final DialogCallback dialogCallback) {
		return buildAlertDialog(context, model,  customView,  dialogCallback);
	}

	/**
	 * Non-cancellable message with OK and an empty negative text. Tapping OK finishes the
	 * activity, so the user cannot stay on this screen through the prompt.
	 */
	public static void showFinishDialog(final AppCompatActivity activity, final String message, final String requestTag) {
		Resources resources = activity.getResources();
		DialogModel dialogModel = new DialogModel("", message, resources.getString(R.string.ok), "");
		dialogModel.setCancellable(false);
		CommonDialogFragment.showDialog(dialogModel, new CommonDialogFragment.DialogListener() {
			@Override
			public void onPositiveClick() {
				activity.finish();
			}

			@Override
			public void onNegativeClick() {/* Do nothing*/ }

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
			}
		}, activity.getSupportFragmentManager(), requestTag, activity);
	}

	/**
	 * Lets the user switch between English and one native language. The labels, dialog texts and
	 * language values all come from getters of the ProductDetailsModel that
	 * LangUtils.getChangeLangModel returns for nativeLang. getLocation labels the English button
	 * and getPhone labels the native one.
	 */
	public static void showChangeLanguageDialog(final Context context, final String nativeLang, final StateActivity.ConfirmCallback callback) {
		// A click event is logged each time the dialog opens, before any choice is made.
		AnalyticsTracker.logLanguageChangeEvent("click");

		LayoutInflater dialogElements = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = dialogElements.inflate(R.layout.change_language, null);

		RadioGroup rgLanguage = layout.findViewById(R.id.rgLanguage);
		RadioButton rbEnglishLanguage = layout.findViewById(R.id.rbEnglishLanguage);
		RadioButton rbNativeLanguage = layout.findViewById(R.id.rbNativeLanguage);
		final ProductDetailsModel langModel = LangUtils.getChangeLangModel("", nativeLang);
		rbEnglishLanguage.setText(langModel.getLocation());
		rbNativeLanguage.setText(langModel.getPhone());
		final AlertDialog dialog = buildAlertDialog(context, new DialogModel(context.getString(R.string.change_language), "", context.getString(R.string.Save),
				context.getString(R.string.cancel)), layout, new DialogCallback() {
			@Override
			public void onPositive() {
				String language;
				// The choice is found by comparing the checked button's label with getLocation: a
				// match gives getPrice as the language, anything else gives getImage. One button
				// is always checked because of the setChecked call at the end.
				String langVal = ((RadioButton) rgLanguage.findViewById(rgLanguage.getCheckedRadioButtonId())).getText().toString();
				if (langVal.equals(langModel.getLocation())) {
					language = langModel.getPrice();
				} else {
					language = langModel.getImage();
				}
				String currentLang = LangUtils.getLanguageName();
				Logger.log("DialogUtils", "changeLanguageDialog >> : savedLang: " + currentLang + " >> selected lang: " + language);

				// The locale is applied only for a real change. The next screen then depends on
				// the host: LoginActivity is recreated in place; StateActivity moves to login and
				// notifies the callback; any other host clears the cached ConfigModel and reopens
				// the mix feed with the current profileLoaded flag.
				if (!currentLang.equalsIgnoreCase(language)) {
					AnalyticsTracker.logLanguageChangeEvent("language change to "+language);
					LangUtils.setLocale(context, language, "LanguageDialog");
					if (context instanceof LoginActivity) {
						Activity activity = (Activity) context;
						activity.recreate();
					} else if (context instanceof StateActivity) {
						IntentUtils.goToLoginActivity(null, context, true, true);
						if (callback != null) {
							callback.onConfirmed();
						}
					} else {
						ConfigModel.getInstance("LanguageDialog").clearInstance("changeLanguageDialog");
						IntentUtils.goToMixFeedActivity(null, context, false, HomeActivity.profileLoaded);
					}
				} else {
					// Keeping the same language still moves a StateActivity host on to login, with
					// the last flag false instead of true, and notifies the callback. Other hosts
					// only close the dialog.
					if(context instanceof StateActivity) {
						IntentUtils.goToLoginActivity(null, context, true, false);
						if (callback != null) {
							callback.onConfirmed();
						}
					}
				}
			}

			@Override
			public void onNegative() {
				AnalyticsTracker.logLanguageChangeEvent("cancel");
			}
		});

		// Attached after the dialog is built because it looks up the dialog's title and buttons.
		// Each switch relabels the right button, left button and title: getUnit, getDescription
		// and getContactName for native; getListingId, getCategory and getTitle for English.
		rgLanguage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				String newTitle = "";
				String yesText = "";
				String noText = "";
				if (R.id.rbNativeLanguage == checkedId) {
					newTitle = langModel.getUnit();
					yesText = langModel.getDescription();
					noText = langModel.getContactName();
				} else {
					newTitle = langModel.getListingId();
					noText = langModel.getTitle();
					yesText = langModel.getCategory();
				}

				TextView cancelButton = dialog.findViewById(R.id.btnLeft);
				TextView okButton = dialog.findViewById(R.id.btnRight);
				TextView tittle = dialog.findViewById(R.id.tvTitle);
				okButton.setText(newTitle);
				cancelButton.setText(yesText);
				tittle.setText(noText);
			}
		});
		// Checking a button after the listener is attached fires it once, so the dialog opens with
		// labels in the current language instead of Save and Cancel.
		if (LangUtils.isNonEnglish) {
			rbNativeLanguage.setChecked(true);
		} else {
			rbEnglishLanguage.setChecked(true);
		}
	}

	/**
	 * OK calls listener.onClick with a null view, so the listener must not use its argument, and
	 * the listener itself must be non-null.
	 */
	public static void showMessageDialog(final AppCompatActivity activity, final String message, String tag, final View.OnClickListener listener) {
		DialogModel dialogModel = new DialogModel("", message, activity.getString(R.string.ok), "");
		CommonDialogFragment.showDialog(dialogModel, new CommonDialogFragment.DialogListener() {
			@Override
			public void onPositiveClick() {
				listener.onClick(null);
			}

			@Override
			public void onNegativeClick() {
				//Do Nothing
			}

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
			}
		}, activity.getSupportFragmentManager(), tag, activity);
	}

	/**
	 * Yes logs the user out through CommonUtils.logout; No only closes the prompt.
	 */
	public static void showSwitchUserDialog(final AppCompatActivity activity, final String tag) {
		Resources resources = activity.getResources();
		DialogModel dialogModel = new DialogModel("", resources.getString(R.string.want_to_switch_user),
				resources.getString(R.string.yes), resources.getString(R.string.no));
		CommonDialogFragment.showDialog(dialogModel, new CommonDialogFragment.DialogListener() {
			@Override
			public void onPositiveClick() {
				CommonUtils.logout(activity);
			}

			@Override
			public void onNegativeClick() {
			}

			@Override
			public int describeContents() {
				return 0;
			}

			@Override
			public void writeToParcel(Parcel dest, int flags) {
			}
		}, activity.getSupportFragmentManager(), tag, activity);

	}

	/**
	 * Shows a rating bar with a face icon. On Submit it passes the integer rating, the endpoint,
	 * the price and the count to a new SendRatingHandler; Cancel only closes the dialog.
	 */
	public static AlertDialog showRatingDialog(final Context context, final String ratingEndpoint, final double mrpPrice,
											   final int ratingCount,
											   final SendRatingHandler.SendRatingCallback callback) {
		LayoutInflater dialogElements = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = dialogElements.inflate(R.layout.layout_shop_rating, null);

		final RatingBar rate_user_rating = layout.findViewById(R.id.rate_user_rating);
		final ImageView smiley = layout.findViewById(R.id.smily_rate);

		// A one-element array holds the rating so the anonymous listeners, which can only capture
		// effectively final locals, can both update and read it. It starts at the bar's initial
		// value, which is what gets submitted if the user never touches the bar.
		final Integer[] rating = {(int) rate_user_rating.getRating()};

		rate_user_rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float ratingValue, boolean fromUser) {

				// Values below 1 are pushed back to 1, so the value read back is then at least 1
				// and zero stars is not sent after a touch.
				if (ratingValue < 1.0f)
					ratingBar.setRating(1.0f);

				// The cast truncates: 3.5 stars becomes 3 and shows the third face. Values outside
				// 1 to 5 leave the previous icon in place.
				rating[0] = (int) ratingBar.getRating();
				if (rating[0].intValue() == 1) {
					smiley.setImageResource(R.drawable.ic_sentiment_1);
				} else if (rating[0].intValue() == 2) {
					smiley.setImageResource(R.drawable.ic_sentiment_2);
				} else if (rating[0].intValue() == 3) {
					smiley.setImageResource(R.drawable.ic_sentiment_3);
				} else if (rating[0].intValue() == 4) {
					smiley.setImageResource(R.drawable.ic_sentiment_4);
				} else if (rating[0].intValue() == 5) {
					smiley.setImageResource(R.drawable.ic_sentiment_5);
				}
			}
		});


		AlertDialog dialog = buildAlertDialog(context, new DialogModel(context.getString(R.string.give_rating), "", context.getString(R.string.submit), context.getString(R.string.cancel)), layout, new DialogCallback() {
			@Override
			public void onPositive() {
				new SendRatingHandler(callback, ratingEndpoint, rating[0], mrpPrice, ratingCount);
			}

			@Override
			public void onNegative() {

			}
		});
		return dialog;
	}

	/**
	 * Returns null without building anything when context is null. Request code 1001 makes the
	 * caller's model non-cancellable in place and makes the positive button log out. Any other
	 * code shows the model with buttons that only close it.
	 */
	public static AlertDialog showDialogWithRequestCode(final Context context, final DialogModel dialogModel, final int requestCode) {
		if(context == null) {
			return null;
		}

		if(requestCode == 1001) {
			dialogModel.setCancellable(false);
		}

		AlertDialog alertDialog = buildAlertDialog(context, dialogModel, null, new DialogCallback() {
			@Override
			public void onPositive() {
				if(requestCode == 1001) {
					CommonUtils.logout(context);
				}
			}

			@Override
			public void onNegative() {
			}
		});
		return alertDialog;
	}

	/**
	 * Each item's id is its index in list, so the callback receives that index. For list {A, B},
	 * tapping B reports 1.
	 */
	public static void showPopupMenu(Context context, View view, final String[] list, final ActionSheetCallback callback) {
		PopupMenu menu = new PopupMenu(context, view, Gravity.LEFT);
		for (int i = 0; i < list.length; i++) {
			menu.getMenu().add(Menu.NONE, i, Menu.NONE, list[i]);
		}
		menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Returning true marks the click as handled.
				callback.onItemSelected(item.getItemId());
				return true;
			}
		});
		menu.show();
	}

	public interface ActionSheetCallback {
		void onItemSelected(int selectedItem);
	}

	/**
	 * Shows the subscribed_successfully text with only an OK button. Its callback does nothing, so
	 * OK just closes the dialog.
	 */
	public static AlertDialog showSubscribedDialog(Context context, String crop, String successMessage) {
		String successful = context.getString(R.string.subscribed_successfully_message);
		if(!LangUtils.isNonEnglish) {
			String localCrop = successMessage.split("###")[0];
			successful = context.getString(R.string.subscribed_successfully_message, localCrop);
		}

		return buildAlertDialog(context, new DialogModel("", context.getString(R.string.subscribed_successfully), context.getString(R.string.ok), ""), null,
				new DialogCallback() {
					@Override
					public void onPositive() {

					}

					@Override
					public void onNegative() {

					}
				});
	}

	/**
	 * One spinner shared across the process; it keeps the context it was created with until
	 * hideProgress clears it.
	 */
	private static ProgressDialog progressDialog;

	public static void showProgress(Context context) {
		// While a spinner is held, further calls do nothing, so repeated calls add no extra
		// spinners and one hideProgress removes it. It cannot be cancelled, so in this code it
		// goes away only through hideProgress.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(context.getResources().getString(R.string.str_processing));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	public static void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the reference lets the next showProgress build a new spinner for its own
			// context.
			progressDialog = null;
		}
	}

	/**
	 * OK opens login for a result with requestCode. With withCancel, the prompt becomes
	 * non-cancellable and gains a Cancel button that finishes the activity. Without it, only OK is
	 * shown and the DialogModel's default decides cancellability.
	 */
	public static void showLoginRequiredDialog(final AppCompatActivity activity, final int requestCode, String requestTag, boolean withCancel) {
		Resources resources = activity.getResources();

		DialogModel inputModel = new DialogModel("", resources.getString(R.string.please_login_to_use_this),
				resources.getString(R.string.ok), "");
		if(withCancel) {
			inputModel.setCancellable(false);
			inputModel.setNegativeButtonText(resources.getString(R.string.cancel));
		}
		buildAlertDialog(activity, inputModel, null, new DialogCallback() {
			@Override
			public void onPositive() {
				IntentUtils.goToLoginActivityForResult(activity, activity, requestCode);
			}

			@Override
			public void onNegative() {
				activity.finish();
			}
		});
	}

	/**
	 * The user state is preselected. OK reports userState unless the checked label equals
	 * guestText, in which case it reports guestState; if both labels are the same text, guestState
	 * wins. Only OK appears because the negative text is empty.
	 */
	public static void showStateSelectionDialog(Context context, String guestText, String guestState, String userText, String userState, String filter, final DialogCallback2 callback) {
		LayoutInflater dialogElements = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = dialogElements.inflate(R.layout.select_state, null);

		final RadioGroup rgState = layout.findViewById(R.id.rgState);
		final RadioButton rbGuestState = layout.findViewById(R.id.rbGuestState);
		final RadioButton rbUserState = layout.findViewById(R.id.rbUserState);

		rbGuestState.setText(guestText);
		rbUserState.setText(userText);
		rbUserState.setChecked(true); // Default user state


		buildAlertDialog(context, new DialogModel(context.getString(R.string.select_State), "",
				context.getString(R.string.ok), ""), layout, new DialogCallback() {
			@Override
			public void onPositive() {
				String stateName = ((RadioButton)rgState.findViewById(rgState.getCheckedRadioButtonId())).getText().toString();
				String state = userState;
				if (stateName.equals(guestText)) {
					state = guestState;
				}
				if (callback != null) {
					callback.onStateSelected(state);
				}
			}

			@Override
			public void onNegative() {

			}
		});

	}

	public interface DialogCallback2 {
		void onStateSelected(String state);
	}

	/**
	 * Offers a chat tile and a call tile for formattedNumber. The model has no button texts, so
	 * the paired buttons are hidden and a null callback is passed, leaving the tiles as the way to
	 * act.
	 */
	public static void showContactDialog(final Context context, final String formattedNumber, String name, String message) {
		final AlertDialog dialog;
		DialogModel model = new DialogModel(context.getString(R.string.contact), "", "", "");

		LayoutInflater dialogElements = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = dialogElements.inflate(R.layout.contact_dialog, null);

		LinearLayout llWhatsapp = layout.findViewById(R.id.llWhatsApp);
		LinearLayout llCall = layout.findViewById(R.id.llCall);
		ImageView ivWhatsapp = layout.findViewById(R.id.ivWhatsApp);

		Drawable drawable = null;

		// The icon is taken from the first package name, or from the second if the first is not
		// installed. If neither is found, the chat tile is hidden.
		try {
			drawable = context.getPackageManager().getApplicationIcon("com.whatsapp");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			try {
				drawable = context.getPackageManager().getApplicationIcon("com.whatsapp.w4b");
			} catch (PackageManager.NameNotFoundException nameNotFoundException) {
				nameNotFoundException.printStackTrace();
			}
		}

		if (drawable != null) {
			ivWhatsapp.setImageDrawable(drawable);
		} else {
			llWhatsapp.setVisibility(View.GONE);
		}

		// The dialog is built before the tile listeners are attached because both listeners
		// dismiss it after starting their intent.
		dialog = buildAlertDialog(context, model, layout, null);

		llWhatsapp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Share intent for whatsapp
				IntentUtils.openWhatsApp(null, context, formattedNumber, name, message);
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});

		llCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentUtils.makeACallIntent(null, context, formattedNumber, message);
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * OK opens the crop selection screen through IntentUtils; no negative button is shown because
	 * its text is empty.
	 */
	public static void showAddCropsDialog(final Context context, final String category) {
		buildAlertDialog(context, new DialogModel(context.getString(R.string.my_crops_and_interests), context.getString(R.string.please_add_crops_to_access_content),
						context.getString(R.string.ok), ""), null, new DialogCallback() {
					@Override
					public void onPositive() {
						IntentUtils.goToSelectMyCropActivity(null, context);
					}

					@Override
					public void onNegative() {

					}
				});
	}

	/**
	 * Non-cancellable, so the user must pick a button. OK opens system settings with request code
	 * 102 for the activity's onActivityResult. Cancel finishes the activity only when
	 * finishOnCancel is true and otherwise just closes the dialog.
	 */
	public static void showNetworkSettingsDialog(final Activity activity, final boolean finishOnCancel, final String title) {
		DialogModel dialogModel = new DialogModel(activity.getString(R.string.Oops), activity.getString(R.string.Please_check_your_network_connection),
				activity.getString(R.string.ok), activity.getString(R.string.cancel));
		dialogModel.setCancellable(false);
		buildAlertDialog(activity, dialogModel, null, new DialogCallback() {
			@Override
			public void onPositive() {
				activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 102);
			}

			@Override
			public void onNegative() {
				if (finishOnCancel) {
					activity.finish();
				}
			}
		});
	}

}
