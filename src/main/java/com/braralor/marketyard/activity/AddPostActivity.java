/*
 * Runs a two-step screen that creates or edits a marketplace post: first a form for variant,
 * quantity, price, units, description, tags and photo, then a preview page from which the post is
 * submitted. onCreate reads the intent to choose add or edit mode, finds the views, then builds
 * the unit chips and spinners. Variants come from a network lookup whose answer fills the variant
 * spinner. The Next button validates the form and opens the preview; submit builds an
 * AddPostHandler request, and a success result may chain an image upload before the success dialog
 * sends the user to the feed. Listeners write shared fields such as productId, variantKey, the
 * unit positions, locationId and imagePath, which validation and submit read later.
 */
package com.braralor.marketyard.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.callback.SelectionCallback;
import com.braralor.marketyard.R;
import com.braralor.marketyard.model.ActivityLauncherModel;
import com.braralor.marketyard.model.CategoryWiseProductModel;
import com.braralor.marketyard.model.DialogModel;
import com.braralor.marketyard.model.ErrorModel;
import com.braralor.marketyard.model.Product;
import com.braralor.marketyard.model.UserDetailsModel;
import com.braralor.marketyard.request.AddPostHandler;
import com.braralor.marketyard.request.ApiUrls;
import com.braralor.marketyard.request.ImageUploadServiceHandler;
import com.braralor.marketyard.request.PostDetailHandler;
import com.braralor.marketyard.request.ProductVariantServiceHandler;
import com.braralor.marketyard.utils.AppConstants;
import com.braralor.marketyard.utils.SavedUserDetails;
import com.braralor.marketyard.utils.CommonDialogFragment;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.DialogUtils;
import com.braralor.marketyard.utils.ImageUtils;
import com.braralor.marketyard.utils.IntentUtils;
import com.braralor.marketyard.utils.LangUtils;
import com.braralor.marketyard.utils.LocationCodeUtils;
import com.braralor.marketyard.utils.LocationSelectionDialog;
import com.braralor.marketyard.utils.LocationUtils;
import com.braralor.marketyard.utils.Logger;
import com.braralor.marketyard.utils.AnalyticsTracker;
import com.braralor.marketyard.utils.PermissionsUtils;
import com.braralor.marketyard.utils.UnitOfMeasurementUtils;
import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Implements both listener interfaces, so handlers built here with this activity as the callback
 * report back through the override methods further down.
 */
public class AddPostActivity extends BaseActivity
        implements AddPostHandler.AddPostListener, PostDetailHandler.PostDetailCallback {

    /**
     * Intent extra keys. Edit mode is chosen when a Product is present under productExtra. Add
     * mode reads the product id and sub-category strings instead. Both modes read the post type.
     */
    public static String productIdExtra = "ProductPId";
    public static String postTypeExtra = "PostType";
    public static String subCategoryExtra = "SubCategory";
    public static String productExtra = "PRODUCT";
    private RelativeLayout addPostLayout, previewLayout;
    private Spinner variantSpinner;
    private Spinner quantityUnitSpinner;
    private Spinner rateUnitSpinner;
    private EditText priceEdit, quantityEdit, descriptionEdit;
    private Button nextButton, submitButton;
    private TextView addressText;
    private TextView previewPriceText;
    private TextView previewQuantityText;
    private TextView productNameText;
    private TextView descriptionText;
    private TextView quantityUnitText;
    private TextView variantText;
    private TextView rateUnitText;
    private TextView variantErrorText;
    private TextView quantityErrorText;
    private TextView unitErrorText;
    private TextView perUnitErrorText;
    private TextView priceErrorText;
    private ImageView productImage;
    private ImageView editPhotoImage;
    private PermissionsUtils permissionHelper;
    private ImageView editLocationImage;
    private TextView charCountText;
    /**
     * Post being edited. It is set once from the intent and is non-null only in edit mode.
     */
    private Product postModel;
    /**
     * Location texts shown in the preview, built from parts joined by " | ". They are also passed
     * into the notification text of a new post.
     */
    private String englishLocation = "";
    private String nativeLocation = "";
    /**
     * Becomes true once a photo is shown, either cropped locally or, in edit mode, downloaded for
     * a post that has one. While it is false, the preview shows the asset image instead.
     */
    private boolean hasPhoto = false;
    /**
     * Set when the success dialog is confirmed. After that, submit only navigates to the feed, and
     * back no longer returns from the preview to the form.
     */
    private boolean posted = false;
    private PopupWindow popupWindow;
    /**
     * Display texts of the chosen units, used in the preview. The position fields below track the
     * same choices by index.
     */
    private String quantityUnit;
    private String rateUnit;
    private String postType;
    /**
     * File path of the cropped image. It stays null until a crop succeeds.
     */
    private String imagePath;
    /**
     * Picked image held while read permission is requested under code 201. It is cleared once the
     * crop starts.
     */
    private Uri pendingCropUri;
    private String postTypeParam;
    /**
     * Location picked in the dialog or rebuilt by updateLocationText. When it is empty,
     * addProductPost falls back to defaultLocation and then to the session.
     */
    private String locationId = "";
    /**
     * Product id string. Its first two characters give the category id and its last two the
     * variant suffix. A value ending in "00" fails validation with the variant error.
     */
    private String productId = "";
    private String subCategory = "";
    private Boolean isEdit = false;
    /**
     * Id of the edited post, sent with the request and used for the image upload. It stays 0 in
     * add mode.
     */
    private Long editPostId = 0L;
    private String defaultLocation = "";
    /**
     * Index of the chosen unit in the unit arrays, or -1 for none. Submit indexes unitIds with
     * these positions, so validation must reject -1 before the preview opens.
     */
    private int quantityUnitPosition = -1;
    private int rateUnitPosition = -1;
    /**
     * Variant as "english/native". It is split on "/" whenever a product name is built.
     */
    private String variantKey = "";
    /**
     * False until the spinner's first add-mode selection callback has been absorbed; that callback
     * comes from selecting the hidden hint entry.
     */
    private boolean quantitySpinnerReady = false;
    private boolean rateSpinnerReady = false;
    /**
     * Maps unit codes taken from unitIds to the unit names sent with the post.
     */
    private HashMap<Integer, String> unitNames = UnitOfMeasurementUtils.getUnitMap();
    /**
     * Unit codes for the current category, in the same order as the unit name arrays. A spinner or
     * chip position therefore maps directly to a code.
     */
    private int[] unitIds;
    private CheckBox organicCheckBox;
    private CheckBox rFreeCheckBox;
    private CheckBox fpoCheckBox;
    private TextView organicTag;
    private TextView rFreeTag;
    private TextView fpoTag;
    private ChipGroup quantityChipGroup;
    private ChipGroup rateChipGroup;
    private LinearLayout checkBoxContainer;
    private RelativeLayout locationLayout;

    /**
     * Chooses the mode. Edit mode copies the id, product id, variant and location from the Product
     * and asks for the full post. Add mode reads the extras and starts the variant lookup behind a
     * loading screen. unitIds is filled last because getCategoryId reads the productId set here.
     * getExtras() is dereferenced directly, so the intent must carry extras in both modes.
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        CommonUtils.logIntent(intent, false, "AddPostActivity");
        postModel = (Product) intent.getSerializableExtra(productExtra);
        postType = intent.getExtras().getString(postTypeExtra, null);

        if (postModel != null) { // edit mode
            isEdit = true;
            editPostId = postModel.getId();
            productId = String.valueOf(postModel.getProductId());

            // E.g. variant "Red" with local name "Rot" gives "Red/Rot".
            variantKey = postModel.getVariant() + "/" + postModel.getVariantLocal();
            defaultLocation = postModel.getLid();
            fetchPostDetails();
        } else { // add mode
            isEdit = false;
            productId = intent.getExtras().getString(productIdExtra, "");
            subCategory = intent.getExtras().getString(subCategoryExtra, "");
            showLoadingScreen();
            fetchVariants(productId, false);
        }

        unitIds = UnitOfMeasurementUtils.getUnitIndexes(getCategoryId());
    }

    /**
     * Rebuilds locationId and the English and native location strings from the post (edit) or the
     * session (add), then shows the one matching the app language. It replaces all three fields
     * each time it runs. Blank district or taluka parts are left out together with their
     * separator, so a state with a taluka but no district reads "State | Taluka". Nothing changes
     * when the builder returns null.
     */
    private void updateLocationText() {
        // Set location/address text

        UserDetailsModel userDetailsModel;
        if (isEdit) {
            userDetailsModel = LocationUtils.buildUserLocationDetails(postModel.getLid(),
                    postModel.getDefaultAddress(), postModel.getLocalAddress());
        } else {
            userDetailsModel = LocationUtils.buildUserLocationDetails(session.getLid(),
                    session.getLocationName(), session.getLocationNativeName());
        }

        if (userDetailsModel != null) {
            locationId = userDetailsModel.getLid();
            englishLocation = userDetailsModel.getStateEnglishName()
                    + (CommonUtils.isBlank(userDetailsModel.getDistrictEnglishName()) ? "" : " | " + userDetailsModel.getDistrictEnglishName())
                    + (CommonUtils.isBlank(userDetailsModel.getTalukaEnglishName()) ? "" : " | " + userDetailsModel.getTalukaEnglishName());
            nativeLocation = userDetailsModel.getStateNativeName()
                    + (CommonUtils.isBlank(userDetailsModel.getDistrictNativeName()) ? "" : " | " + userDetailsModel.getDistrictNativeName())
                    + (CommonUtils.isBlank(userDetailsModel.getTalukaNativeName()) ? "" : " | " + userDetailsModel.getTalukaNativeName());

            if (LangUtils.isNonEnglish) {
                addressText.setText(nativeLocation);
            } else {
                addressText.setText(englishLocation);
            }
        }
    }

    /**
     * Slides the form left by one parent width over 500 ms. The form is set to GONE only when the
     * slide ends, so it stays laid out while it moves.
     */
    private Animation createHideLeftAnimation() {
        TranslateAnimation hideAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f
        );
        hideAnimation.setDuration(500);
        hideAnimation.setInterpolator(new AccelerateInterpolator());

        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                addPostLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        return hideAnimation;
    }

    /**
     * Mirror of the left hide for the preview page. It slides the preview right by one parent
     * width and hides it when the slide ends.
     */
    private Animation createHideRightAnimation() {
        TranslateAnimation hideAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f
        );
        hideAnimation.setDuration(500);
        hideAnimation.setInterpolator(new AccelerateInterpolator());

        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                previewLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        return hideAnimation;
    }

    /**
     * Switches from the form to the preview and copies the current input into it. The tags follow
     * the three check boxes, and price and quantity carry their unit texts. An empty description
     * hides its row, and the location row shows only for logged-in users. updateLocationText runs
     * here, so the address reflects the session or post at the moment the preview opens.
     */
    private void showPreview() {
        CommonUtils.hideSoftKeyboardCompat(this);

        setToolbarTitle("" + getString(R.string.title_activity_ad_preview));
        addPostLayout.setVisibility(View.INVISIBLE);
        previewLayout.setVisibility(View.VISIBLE);
        previewLayout.setAnimation(createEnterFromRightAnimation());
        addPostLayout.setAnimation(createHideLeftAnimation());

        if (organicCheckBox.isChecked()) organicTag.setVisibility(View.VISIBLE);
        else organicTag.setVisibility(View.GONE);

        if (rFreeCheckBox.isChecked()) rFreeTag.setVisibility(View.VISIBLE);
        else rFreeTag.setVisibility(View.GONE);

        if (fpoCheckBox.isChecked()) fpoTag.setVisibility(View.VISIBLE);
        else fpoTag.setVisibility(View.GONE);

        updateLocationText();

        // E.g. price "25" with rate unit "kg" shows "₹ 25/kg".
        String priceTxt = "₹ " + priceEdit.getText().toString().trim() + "/" + rateUnit;
        previewPriceText.setText(priceTxt);
        previewQuantityText.setText(quantityEdit.getText().toString().trim() + " " + quantityUnit);

        if (descriptionEdit.getText().toString().trim().length() > 0) {
            descriptionText.setVisibility(View.VISIBLE);
            descriptionText.setText(descriptionEdit.getText().toString().trim());
        } else {
            descriptionText.setVisibility(View.GONE);
        }

        if (session.isLoggedIn()) locationLayout.setVisibility(View.VISIBLE);
        else locationLayout.setVisibility(View.GONE);

        // Load image here
        if ((!hasPhoto || isEdit && imagePath == null)
                && (!isEdit || imagePath != null || !hasPhoto)) {
            // Checked case by case, the condition above holds only when hasPhoto is false, so a
            // shown photo is never replaced. The local copy shadows the field, so the changes
            // below leave the stored product id as it was.
            String productId = this.productId;
            Logger.debug("AddPostActivity", "ProductImage " + productId);
            // A four-character id gets "99" appended, as addProductPost also does. replaceSuffix
            // is then applied with 2 and "00" to form the asset name.
            if (productId.length() == 4) productId = productId + "99";

            productId = CommonUtils.replaceSuffix(productId, 2, "00");

            // Types "2" and "3" show a rounded background instead of an asset picture. API levels
            // above 16 take the resource id; older ones take the drawable.
            if (postType.equals("2") || postType.equals("3")) {
                if (Build.VERSION.SDK_INT > 16) {
                    productImage.setBackgroundResource(R.drawable.round_corner);
                } else {
                    productImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.round_corner));
                }
            } else {
                // Other types load the picture from assets under "m_" plus the adjusted id.
                ImageUtils.loadImageFromAsset(context, "m_" + productId, productImage);
            }

            Logger.debug("AddPostActivity", "ProductId" + productId);
        }
    }

    /**
     * Request code 101 comes back to onActivityResult. After a successful login, that handler
     * shows the location row and opens the location picker.
     */
    private void showLoginDialog() {
        DialogUtils.showLoginRequiredDialog(this, 101, "AddPostActivity", false);
    }

    /**
     * Builds two matching unit choosers, a chip group and a hidden spinner, for quantity and for
     * rate. Each unit array gets an extra empty last entry that HintSpinnerAdapter hides from the
     * dropdown; selecting that index leaves the spinner with no unit shown. Chip and spinner
     * listeners write the same unit text and position fields, so either one can make the choice.
     * In edit mode the stored units are then matched and preselected. init must run first, because
     * this method uses the chip groups and text views it finds.
     */
    private void setupSpinners() {
        String[] units = UnitOfMeasurementUtils.getUnitNames(this, getCategoryId());
        // E.g. three units give an array of four, with "" at index 3. The adapter reports three
        // items, so index 3 is the hidden hint.
        String[] unitPriceKg = new String[units.length + 1];
        for (int i = 0; i < units.length; i++) {
            unitPriceKg[i] = units[i];
        }
        unitPriceKg[units.length] = "";

        final String[] unitPriceUnit = UnitOfMeasurementUtils.getUnitNames(this, getCategoryId());
        String[] unitPriceUnitChips = new String[unitPriceUnit.length + 1];
        for (int i = 0; i < unitPriceUnit.length; i++) {
            unitPriceUnitChips[i] = unitPriceUnit[i];
        }
        unitPriceUnitChips[unitPriceUnit.length] = "";

        ArrayAdapter<String> dataAdapter = new HintSpinnerAdapter(this, android.R.layout.simple_spinner_item, unitPriceKg);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        quantityUnitSpinner.setAdapter(dataAdapter);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Chips cover only the real units, because the loop stops before the trailing hint. Each
        // chip's tag is its array index, which maps a chip back to a position and to unitIds.
        for (int i = 0; i < unitPriceKg.length - 1; i++) {
            Chip choiceChip = (Chip) inflater.inflate(R.layout.choice_chip, null);
            choiceChip.setText(unitPriceKg[i]);
            choiceChip.setTag(i);
            quantityChipGroup.addView(choiceChip);
        }

        quantityChipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                // When the check is cleared, no chip is found, so the else branch resets the unit
                // and shows the unit error.
                Chip chip = group.findViewById(checkedId);
                if (chip != null) {
                    final String tag = chip.getText().toString();
                    quantityUnit = tag;
                    quantityUnitPosition = (int) chip.getTag();
                    quantityUnitText.setText(quantityUnit);
                    unitErrorText.setVisibility(View.INVISIBLE);
                } else {
                    quantityUnit = null;
                    quantityUnitPosition = -1;
                    quantityUnitText.setText("");
                    unitErrorText.setVisibility(View.VISIBLE);
                }
            }
        });

        // Starts on the hidden hint so that no unit appears chosen.
        quantityUnitSpinner.setSelection(units.length);

        quantityUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Logger.debug("AddPostActivity", "onItemSelected() called with: parent = [" + parent + "], view = [" + view + "], position = [" + position + "], id = [" + id + "]");
                // In add mode the first callback comes from the initial hint selection, so it only
                // sets the ready flag and is not taken as a choice. In edit mode every callback
                // on a real unit counts; one on the hidden hint entry is not taken as a choice.
                if ((isEdit && position < parent.getCount()) || quantitySpinnerReady) {
                    quantityUnit = parent.getItemAtPosition(position).toString();
                    quantityUnitPosition = position;
                    quantityUnitText.setText(quantityUnit);
                    unitErrorText.setVisibility(View.INVISIBLE);
                } else {
                    quantitySpinnerReady = true;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Logger.debug("AddPostActivity", "onNothingSelected() called with: parent = [" + parent + "]");
            }
        });

        // The visible text opens the hidden spinner. The keyboard is hidden first, and the
        // dropdown opens 400 ms later.
        quantityUnitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.hideKeyboard(AddPostActivity.this);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        quantityUnitSpinner.performClick();
                    }
                }, 400L);
            }
        });

        // The rate side repeats the quantity setup with its own array, adapter, chips and ready
        // flag.
        ArrayAdapter<String> dataAdapter1 = new HintSpinnerAdapter(this, android.R.layout.simple_spinner_item, unitPriceUnitChips);
        dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rateUnitSpinner.setAdapter(dataAdapter1);

        for (int i = 0; i < unitPriceUnitChips.length - 1; i++) {
            Chip choiceChip = (Chip) inflater.inflate(R.layout.choice_chip, null);
            choiceChip.setText(unitPriceUnitChips[i]);
            choiceChip.setTag(i);
            rateChipGroup.addView(choiceChip);
        }

        rateChipGroup.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                Chip chip = group.findViewById(checkedId);
                if (chip != null) {
                    final String tag = chip.getText().toString();
                    rateUnit = tag;
                    rateUnitText.setText(rateUnit);
                    rateUnitPosition = (int) chip.getTag();
                    perUnitErrorText.setVisibility(View.INVISIBLE);
                } else {
                    rateUnit = null;
                    rateUnitText.setText("");
                    rateUnitPosition = -1;
                    perUnitErrorText.setVisibility(View.VISIBLE);
                }
            }
        });

        rateUnitSpinner.setSelection(unitPriceUnit.length);

        rateUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Logger.debug("AddPostActivity", "onItemSelected() called with: parent = [" + parent + "], view = [" + view + "], position = [" + position + "], id = [" + id + "] >> " + rateSpinnerReady);
                if ((isEdit && position < parent.getCount()) || rateSpinnerReady) {
                    rateUnit = parent.getItemAtPosition(position).toString();
                    rateUnitText.setText(rateUnit);
                    rateUnitPosition = position;
                    perUnitErrorText.setVisibility(View.INVISIBLE);
                } else {
                    rateSpinnerReady = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                Logger.debug("AddPostActivity", "onNothingSelected() called with: parent = [" + parent + "]");
            }
        });

        rateUnitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonUtils.hideKeyboard(AddPostActivity.this);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rateUnitSpinner.performClick();
                    }
                }, 400L);
            }
        });

        // Edit mode restores both units. A stored unit code below 11 is matched by the unit name
        // saved on the post; a higher code is matched by the label looked up from the code. A
        // match checks the chip, moves the spinner and sets the position. With no match the
        // position stays -1, and validation later asks for a unit.
        if (isEdit) {
            if (postModel.getPriceUom() < 11) {
                rateUnit = postModel.getUnitOfAskPrice();
                int pos = findUnitIndex(unitPriceUnitChips, rateUnit);
                if (pos != -1) {
                    selectChip(rateChipGroup, pos);
                    rateUnitSpinner.setSelection(pos);
                    rateUnitPosition = pos;
                }
            } else {
                int pos = findUnitIndex(unitPriceUnitChips,
                        UnitOfMeasurementUtils.getUnitLabel(this, postModel.getPriceUom()));
                if (pos != -1) {
                    selectChip(rateChipGroup, pos);
                    rateUnitSpinner.setSelection(pos);
                    rateUnitPosition = pos;
                }
            }

            if (postModel.getQuantityUom() < 11) {
                quantityUnit = postModel.getUnitOfQuantity();
                int pos = findUnitIndex(unitPriceKg, quantityUnit);
                if (pos != -1) {
                    selectChip(quantityChipGroup, pos);
                    quantityUnitSpinner.setSelection(pos);
                    quantityUnitPosition = pos;
                }
            } else {
                int pos = findUnitIndex(unitPriceKg,
                        UnitOfMeasurementUtils.getUnitLabel(this, postModel.getQuantityUom()));
                if (pos != -1) {
                    selectChip(quantityChipGroup, pos);
                    quantityUnitSpinner.setSelection(pos);
                    quantityUnitPosition = pos;
                }
            }
        }
    }

    /**
     * Logs an analytics event for the edit or the add, then shows a dialog that cannot be
     * cancelled. Its OK button closes any popup, marks the post as done, opens the feed and
     * finishes this activity.
     */
    private void showSuccessDialog() {
        if (isEdit) {
            AnalyticsTracker.logPostDetailEvent("post_edited");
        } else {
            AnalyticsTracker.logPostDetailEvent("post_added");
        }

        DialogModel dialogModel = new DialogModel("", getString(R.string.Post_successfully_added),
                getString(R.string.ok), "");
        dialogModel.setCancellable(false);
        CommonDialogFragment.showDialog(dialogModel, new CommonDialogFragment.DialogListener() {
            @Override
            public void onPositiveClick() {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                posted = true;
                submitButton.setText(getResources().getText(R.string.ok));
                IntentUtils.goToMixFeedActivity(null, context, false, false);
                finish();
            }

            // The dialog listener interface also declares the Parcel methods. Here they report no
            // contents and write nothing.
            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void onNegativeClick() {

            }

            @Override
            public void writeToParcel(Parcel parcel, int flags) {

            }
        }, getSupportFragmentManager(), "Post_successfully_added", context);
    }

    /**
     * Shows the cropped file from imagePath at full opacity. Setting hasPhoto stops showPreview
     * from replacing it with the asset image.
     */
    private void showSelectedImage() {
        Logger.info("AddPostActivity", "updateProfileImage >> ");
        productImage.setVisibility(View.VISIBLE);
        productImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageUtils.setCompressedPicture(productImage, imagePath);

        hasPhoto = true;
        productImage.setAlpha(1f);
    }

    /**
     * Checks the form before the preview opens. Each failing rule shows its own error text, and
     * the preview stays hidden. The failing rules are a productId ending in "00", no unit on
     * either side, a blank field, or a quantity or price that is not above zero. When every rule
     * passes, all errors are hidden, the preview opens and the product name heading is built. E.g.
     * a price whose text parses to 0 shows the valid-price message.
     */
    private void validateFields() {
        Logger.debug("AddPostActivity", "validateFields");
        String quantityString = quantityEdit.getText().toString().trim();
        String priceString = priceEdit.getText().toString().trim();
        double quantity = CommonUtils.parseStringToDouble(quantityString);
        double price = CommonUtils.parseStringToDouble(priceString);
        // Validate fields
        if (productId.endsWith("00")
                || quantityUnitPosition == -1
                || rateUnitPosition == -1
                || CommonUtils.isBlankOrNull(quantityString)
                || CommonUtils.isBlankOrNull(priceString)
                || !(quantity > 0)
                || !(price > 0)) {

            if (productId.endsWith("00")) {
                variantErrorText.setText(R.string.Please_select_a_variant);
                variantErrorText.setVisibility(View.VISIBLE);
            } else {
                variantErrorText.setVisibility(View.INVISIBLE);
            }

            if (CommonUtils.isBlankOrNull(quantityString)) {
                quantityErrorText.setText(R.string.Please_fill_the_quantity);
                quantityErrorText.setVisibility(View.VISIBLE);
            } else if (quantity == 0) {
                quantityErrorText.setText(R.string.Please_fill_a_valid_quantity);
                quantityErrorText.setVisibility(View.VISIBLE);
            } else {
                quantityErrorText.setVisibility(View.INVISIBLE);
            }

            if (quantityUnitPosition == -1) {
                unitErrorText.setText(R.string.Please_select_a_unit);
                unitErrorText.setVisibility(View.VISIBLE);
            } else {
                unitErrorText.setVisibility(View.INVISIBLE);
            }

            if (rateUnitPosition == -1) {
                perUnitErrorText.setText(R.string.Please_select_a_unit);
                perUnitErrorText.setVisibility(View.VISIBLE);
            } else {
                perUnitErrorText.setVisibility(View.INVISIBLE);
            }

            if (CommonUtils.isBlankOrNull(priceString)) {
                priceErrorText.setText(R.string.Please_fill_the_price);
                priceErrorText.setVisibility(View.VISIBLE);
            } else if (price == 0) {
                priceErrorText.setText(R.string.Please_fill_a_valid_price);
                priceErrorText.setVisibility(View.VISIBLE);
            } else {
                priceErrorText.setVisibility(View.INVISIBLE);
            }

        } else {
            variantErrorText.setVisibility(View.INVISIBLE);
            quantityErrorText.setVisibility(View.INVISIBLE);
            unitErrorText.setVisibility(View.INVISIBLE);
            priceErrorText.setVisibility(View.INVISIBLE);
            perUnitErrorText.setVisibility(View.INVISIBLE);

            showPreview();
            CommonUtils.hideKeyboard(this);
            addPostLayout.setVisibility(View.INVISIBLE);
            previewLayout.setVisibility(View.VISIBLE);
            previewLayout.setAnimation(createEnterFromRightAnimation());
            addPostLayout.setAnimation(createHideLeftAnimation());

            // The heading uses the native half of each "english/native" pair when the app language
            // is not English. With sub-category "Onion/N1" and variant "Red/N2", English shows
            // "Onion (Red)". Without a sub-category, only the variant part is shown.
            String productName;
            if (LangUtils.isNonEnglish) {
                if (subCategory != null && subCategory.length() > 0) {
                    productName = subCategory.split("/")[1] + " (" + variantKey.split("/")[1] + ")";
                } else {
                    productName = variantKey.split("/")[1];
                }
            } else {
                if (subCategory != null && subCategory.length() > 0) {
                    productName = subCategory.split("/")[0] + " (" + variantKey.split("/")[0] + ")";
                } else {
                    productName = variantKey.split("/")[0];
                }
            }

            productNameText.setText(productName);
        }
    }

    /**
     * Finds every view, wires the listeners and, in edit mode, fills the form from postModel.
     * loadIntentData must run first, because this method reads isEdit, postModel and postType.
     * Photo editing is offered only for post types "2" and "3", and the location edit icon only in
     * add mode.
     */
    private void init() {
        setToolbarTitle(R.string.title_activity_enter_details);

        context = this;
        addPostLayout = findViewById(R.id.linear_add_post);
        previewLayout = findViewById(R.id.linear_add_post_preview_page);
        priceEdit = findViewById(R.id.expected_price);
        quantityEdit = findViewById(R.id.quantity);
        rateUnitText = findViewById(R.id.tvSpinnerRateUnit);
        quantityUnitText = findViewById(R.id.tvSpinnerQuantity);
        variantText = findViewById(R.id.tvSpinnerVariant);
        variantSpinner = findViewById(R.id.spinner);
        quantityUnitSpinner = findViewById(R.id.spinner_add_post_quantity_unit);
        rateUnitSpinner = findViewById(R.id.spinner_add_post_rate_unit);
        nextButton = findViewById(R.id.btn_add_post_next_1);
        submitButton = findViewById(R.id.btnSubmit);
        variantErrorText = findViewById(R.id.tvErrorSelectVariant);
        quantityErrorText = findViewById(R.id.tvErrorSelectQuantity);
        unitErrorText = findViewById(R.id.tvErrorSelectUnit);
        perUnitErrorText = findViewById(R.id.tvErrorSelectPerUnit);
        priceErrorText = findViewById(R.id.tvErrorSelectPrice);
        descriptionEdit = findViewById(R.id.edt_product_add_post_desc);
        // The description box scrolls within three lines instead of growing.
        descriptionEdit.setScroller(new Scroller(getApplicationContext()));
        descriptionEdit.setMaxLines(3);
        descriptionEdit.setVerticalScrollBarEnabled(true);
        descriptionEdit.setMovementMethod(new ScrollingMovementMethod());
        addressText = findViewById(R.id.txt_add_preview_address);
        previewPriceText = findViewById(R.id.txt_preview_detail_price);
        previewQuantityText = findViewById(R.id.txt_preview_detail_quantity);
        editPhotoImage = findViewById(R.id.img_add_post_preview_photo_edit);
        productNameText = findViewById(R.id.tvProductName);
        descriptionText = findViewById(R.id.txt_product_detail_description);
        productImage = findViewById(R.id.img_product_add_post_preview);
        charCountText = findViewById(R.id.char_count);
        organicCheckBox = findViewById(R.id.cbOrganic);
        rFreeCheckBox = findViewById(R.id.cbRFree);
        fpoCheckBox = findViewById(R.id.cbFPO);
        checkBoxContainer = findViewById(R.id.llCbContainer);
        organicTag = findViewById(R.id.tvTagOrganic);
        rFreeTag = findViewById(R.id.tvTagRFree);
        fpoTag = findViewById(R.id.tvTagFPO);
        LinearLayout bottomLayout = findViewById(R.id.linear_bottom_container);
        locationLayout = findViewById(R.id.rlPostAtLocation);
        quantityChipGroup = findViewById(R.id.cgQuantity);
        rateChipGroup = findViewById(R.id.cgRate);

        // Checking organic unchecks rFree, and checking rFree unchecks organic; unchecking does
        // nothing. The FPO box has no listener, so it is independent.
        CompoundButton.OnCheckedChangeListener checkedChangeListener
                = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    if (compoundButton.getId() == R.id.cbOrganic) {
                        rFreeCheckBox.setChecked(false);
                    } else if (compoundButton.getId() == R.id.cbRFree) {
                        organicCheckBox.setChecked(false);
                    }
                }
            }
        };

        organicCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        rFreeCheckBox.setOnCheckedChangeListener(checkedChangeListener);

        // Resize image views by a fixed aspect ratio
        CommonUtils.resizeViewByRatio(context, productImage, 1.85f, 1f);
        CommonUtils.resizeViewByRatio(context, editPhotoImage, 1.85f, 1f);
        permissionHelper = new PermissionsUtils();

        // Typing hides the quantity error. A text that is exactly "0" is cleared, so the field
        // cannot start with a typed zero. A fraction has to be entered as ".5", and "10" still
        // works because its zero is not the first character.
        quantityEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                quantityErrorText.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 1 && s.toString().startsWith("0")) {
                    s.clear();
                }
            }
        });

        // Same rule for the price: typing hides its error, and a lone "0" is cleared.
        priceEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                priceErrorText.setVisibility(View.INVISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 1 && s.toString().startsWith("0")) {
                    s.clear();
                }
            }
        });

        // Load post detail for edit mode
        if (isEdit) {
            // Edit mode fills the price, the quantity and the three tags from the post.
            priceEdit.setText(postModel.getAskPrice());
            quantityEdit.setText(postModel.getQuantity());

            if (postModel.isOrganic()) organicCheckBox.setChecked(true);
            else organicCheckBox.setChecked(false);

            if (postModel.isRFree()) rFreeCheckBox.setChecked(true);
            else rFreeCheckBox.setChecked(false);

            if (postModel.isFpo()) fpoCheckBox.setChecked(true);
            else fpoCheckBox.setChecked(false);

            // Types "2" and "3" fetch the post's own picture by id from their respective image
            // URLs, falling back to a gray leaf drawable. hasPhoto is set so that the preview
            // keeps the picture.
            if (postType.equals("2")) {
                if (postModel.hasPic()) {
                    ImageUtils.downloadImageWithGlide(this, ApiUrls.getSpImageUrl("" + postModel.getId(), false),
                            productImage, R.drawable.m_default_gray_leaf_96_np, true, null);

                    ImageUtils.downloadImageWithGlide(this, ApiUrls.getSpImageUrl("" + postModel.getId(), false),
                            productImage, R.drawable.m_default_gray_leaf_96_np, true, null);

                    hasPhoto = true;
                }
            } else if (postType.equals("3")) {
                if (postModel.hasPic()) {
                    ImageUtils.downloadImageWithGlide(this, ApiUrls.getRpImageUrl("" + postModel.getId(), false),
                            productImage, R.drawable.m_default_gray_leaf_96_np, true, null);

                    ImageUtils.downloadImageWithGlide(this, ApiUrls.getRpImageUrl("" + postModel.getId(), false),
                            productImage, R.drawable.m_default_gray_leaf_96_np, true, null);

                    hasPhoto = true;
                }
            }
        }

        Logger.debug("AddPostActivity", "SelectLocationUtils cancel" + SavedUserDetails.getInstance().getLid() + " >> isEdit");
        editLocationImage = findViewById(R.id.img_add_post_preview_location_edit);
        // Add mode starts from the session location and lets the user pick another; the picker
        // opens on the current choice if there is one. In edit mode the location cannot be changed
        // here, and the icon is hidden.
        if (!isEdit) {
            defaultLocation = session.getLid();
            editLocationImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (CommonUtils.isBlankOrNull(locationId)) {
                        showLocationPicker(session.getPinNo(), session.getUid(), "");
                    } else {
                        showLocationPicker(session.getPinNo(), session.getUid(), locationId);
                    }
                }
            });
        } else {
            editLocationImage.setVisibility(View.INVISIBLE);
        }

        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The counter shows how many of 140 characters are left; e.g. 25 typed characters
                // show "115/140".
                int count = 140 - s.toString().length();
                charCountText.setText(count + "/140");
            }
        });

        if (postType.equals("2") || postType.equals("3")) {
            productImage.setVisibility(View.VISIBLE);
            editPhotoImage.setVisibility(View.VISIBLE);
            editPhotoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // When askForPermissions returns true, the picker opens at once. Otherwise the
                    // callback opens it once storage and camera are both granted, or offers the
                    // settings screen under code 213 if any permission is permanently denied.
                    if (!permissionHelper.askForPermissions(AddPostActivity.this, new PermissionsUtils.PermissionCallback() {
                        @Override
                        public void onPermissionsGranted(boolean allGranted, String[] grantedPermissions) {
                            if (allGranted) {
                                CropImage.startPickImageActivity(AddPostActivity.this);
                            }
                        }

                        @Override
                        public void onPermissionsDenied(String[] deniedPermissions, String[] permanentlyDeniedPermissions) {
                            if (permanentlyDeniedPermissions.length > 0) {
                                permissionHelper.showPermissionSettingsDialog(AddPostActivity.this, 213);
                            }
                        }
                    }, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 100, false, "", "")) {
                        CropImage.startPickImageActivity(AddPostActivity.this);
                    }
                }
            });
        } else {
            editPhotoImage.setVisibility(View.INVISIBLE);
            productImage.setVisibility(View.VISIBLE);
        }

        // Next runs validation, which opens the preview only when every field passes.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateFields();
            }
        });

        // Until the post is done, submit needs a network connection and a login. Once the success
        // dialog has set posted, submit only returns to the feed.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!posted) {
                    if (CommonUtils.isConnectedToNetwork(context)) {
                        if (session.isLoggedIn()) {
                            // Logged-in users submit straight away. Others are asked to log in
                            // first, under request code 101.
                            addProductPost();
                        } else {
                            showLoginDialog();
                        }
                    } else {
                        DialogUtils.showNetworkErrorDialog(AddPostActivity.this, getSupportFragmentManager(), "AddPostActivity", 0);
                    }
                } else {
                    IntentUtils.goToMixFeedActivity(null, context, false, false);
                    finish();
                }
            }
        });
    }


    /**
     * Handles three results. A finished crop stores the file path and shows the image, while a
     * crop error clears hasPhoto. A picked image goes to the square crop, first asking read
     * permission under code 201 when the picker's URI needs it. Code 101 comes from the login
     * dialog: once the user is logged in, the location row appears and the picker opens so they
     * confirm where to post.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info("AddPostActivity", "onActivityResult >> requestCode: " + requestCode + " resultCode: " + resultCode);

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            Logger.info("AddPostActivity", "onActivityResult >> CROP_IMAGE_ACTIVITY_REQUEST_CODE: 203");
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                Logger.info("AddPostActivity", "onActivityResult >> RESULT_OK: " + RESULT_OK);
                imagePath = result.getUri().getPath();
                showSelectedImage();
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                hasPhoto = false;
            }
        } else if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            Logger.info("AddPostActivity", "onActivityResult >> PICK_IMAGE_CHOOSER_REQUEST_CODE: 200");
            Uri imageUri = CropImage.getPickImageResultUri(this, data);
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                pendingCropUri = imageUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
            } else {
                ImageUtils.startSquareCrop(this, imageUri);
            }
        } else if (requestCode == 101) {
            if (session.isLoggedIn()) {
                Logger.info("AddPostActivity", "onActivityResult >> 101");
                updateLocationText();
                locationLayout.setVisibility(View.VISIBLE);
                editLocationImage.performClick();
            }
        }
    }

    /**
     * Order matters here. loadIntentData sets the mode and productId, init reads them, and
     * setupSpinners needs both the views and unitIds. The check-box row shows only for categories
     * listed in checkBoxCategories, matched on the first two characters of productId, so productId
     * must hold at least two characters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_post);
        hideAds();
        loadIntentData();
        init();
        setupSpinners();

        String prevTwoCharacters = productId.substring(0, 2);
        if (AppConstants.checkBoxCategories.contains(prevTwoCharacters)) {
            checkBoxContainer.setVisibility(View.VISIBLE);
        } else {
            checkBoxContainer.setVisibility(View.GONE);
        }

    }

    // Handles the back key
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The title is reset to the form title on every back press. While the preview is showing
        // and the post is not done, back returns to the form and the event is consumed; otherwise
        // the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            setToolbarTitle(R.string.title_activity_enter_details);

            if (hasPreviewShowing()) {
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The permission helper sees every result first. Request 201 is the read permission asked for
     * a picked image: when it is granted, the held URI is cropped and cleared. When it is refused,
     * the URI stays held and no crop starts.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 201 && pendingCropUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ImageUtils.startSquareCrop(this, pendingCropUri);
            pendingCropUri = null;
        }
    }

    /**
     * Returns the first two characters of productId as a number, e.g. "120303" gives 12. An empty
     * or null id gives 0, and non-digit characters throw NumberFormatException.
     */
    private int getCategoryId() {
        if (productId != null && !productId.equals("")) {
            String categoryId = productId.substring(0, 2);
            return Integer.parseInt(categoryId);
        } else {
            return 0;
        }
    }

    /**
     * Returns true when it handled back, meaning the preview was visible and not yet posted, so
     * hidePreview ran. After posting, back goes on to the default handling.
     */
    private boolean hasPreviewShowing() {
        Logger.debug("AddPostActivity", "hasPreviewPostState()");

        if (previewLayout.getVisibility() == View.VISIBLE) {
            if (!posted) {
                Logger.debug("AddPostActivity", "hasPreviewPostState() : Visible");
                hidePreview();
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Slides a view in from one parent width to the right over 500 ms. It is used for the preview
     * page.
     */
    private Animation createEnterFromRightAnimation() {
        TranslateAnimation enterAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f
        );
        enterAnimation.setDuration(500);
        enterAnimation.setInterpolator(new AccelerateInterpolator());
        return enterAnimation;
    }

    /**
     * Slides a view in from one parent width to the left. It is used when the form returns from
     * the preview.
     */
    private Animation createEnterFromLeftAnimation() {
        TranslateAnimation enterAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f
        );
        enterAnimation.setDuration(500);
        enterAnimation.setInterpolator(new AccelerateInterpolator());
        return enterAnimation;
    }

    /**
     * Uploads the file at imagePath for the given post id and type. Success hides progress and
     * shows the success dialog. Failure re-enables submit and shows the error message in a toast.
     */
    private void uploadProductImage(String postId) {
        ImageUploadServiceHandler imageUploadHandler = new ImageUploadServiceHandler();
        imageUploadHandler.requestUpload(new ImageUploadServiceHandler.ImageUploadListener() {
            @Override
            public void onUploadMessage(String successMessage) {
                hideProgress();
                Logger.debug("AddPostActivity", "uploadProductImage >> " + "Successfully uploaded image on server");
                showSuccessDialog();
            }

            @Override
            public void onUploadFailed(String errorTitle, String errorMessage) {
                Logger.error("AddPostActivity", "ImageUploadServiceHandler >> onRequestFailure: " + errorTitle);
                hideProgress();
                submitButton.setEnabled(true);
                Toast.makeText(AddPostActivity.this, errorMessage, Toast.LENGTH_LONG).show();
            }
        }, imagePath, postType, postId, SavedUserDetails.getInstance().getPinNo(), SavedUserDetails.getInstance().getUid());
    }

    /**
     * Builds and sends the add or edit request. The location is the picked one, else
     * defaultLocation, else the session's. New posts also get a notification message with a title,
     * a body, an image URL or asset key, and a deep link to the post detail. The submit button is
     * disabled before the handler is built with this activity as its listener.
     */
    private void addProductPost() {
        postTypeParam = getIntent().getExtras().getString(postTypeExtra, null);
        String descriptionString = descriptionEdit.getText().toString().trim();
        String locationId;
        Logger.debug("Tag post type", postTypeParam);

        if (CommonUtils.isBlankOrNull(this.locationId)) {
            if (TextUtils.isEmpty(defaultLocation)) {
                locationId = session.getLid();
            } else {
                locationId = defaultLocation;
            }
        } else {
            locationId = this.locationId;
        }

        // An id ending in "0000000" or "0100000" reopens the picker for every type, and nothing is
        // sent. Types "2" and "3" also reopen it for any id ending in "00000".
        if (locationId.endsWith("0000000") || locationId.endsWith("0100000")) {
            editLocationImage.performClick();
            return;
        } else if ((postTypeParam.equals("2") || postTypeParam.equals("3")) && locationId.endsWith("00000")) {
            editLocationImage.performClick();
            return;
        }

        String finalLocationId = LocationCodeUtils.toLocationCode(locationId);

        String message = "";

        if (!isEdit) {
            if (!postType.equals("2") && !postType.equals("1")) {
                postType.equals("4");
            }

            // A four-character id gets the "99" suffix, e.g. "1203" becomes "120399". That value
            // is also the product id sent with the request.
            if (productId != null && productId.length() == 4) {
                productId = productId + "99";
            }

            String engProductName;
            String nativeProductName;

            // Without a sub-category, both names fall back to the whole "english/native" variant
            // string.
            if (subCategory != null && subCategory.length() > 0) {
                engProductName = subCategory.split("/")[0] + " (" + variantKey.split("/")[0] + ")";
                nativeProductName = subCategory.split("/")[1] + " (" + variantKey.split("/")[1] + ")";
            } else {
                engProductName = variantKey;
                nativeProductName = engProductName;
            }

            String[] notification = LangUtils.buildAddPostNotification(
                    postType,
                    engProductName,
                    nativeProductName,
                    englishLocation,
                    nativeLocation,
                    quantityEdit.getText().toString().trim(),
                    unitIds[quantityUnitPosition],
                    priceEdit.getText().toString().trim(),
                    unitIds[rateUnitPosition]
            );

            String postTitle = notification[0];
            String postBody = notification[1];

            // E.g. a 350-character body is cut to its first 300 characters, and a null body
            // becomes empty.
            String pBody;
            if (postBody == null) {
                pBody = "";
            } else if (postBody.length() > 300) {
                pBody = postBody.substring(0, 300);
            } else {
                pBody = postBody;
            }

            // Without a local image, the notification carries the asset key "m_" plus the product
            // id. With one, types "2" and "3" carry an image URL holding the literal "@postid@"
            // text, and the deep link below holds the same text.
            String imageUrl = "";
            String key = "";
            if (imagePath == null || imagePath.trim().length() <= 0) {
                key = "m_" + productId;
            } else {
                if (postType.equals("2")) {
                    imageUrl = ApiUrls.getSpImageUrl("@postid@", true);
                } else if (postType.equals("3")) {
                    imageUrl = ApiUrls.getRpImageUrl("@postid@", true);
                }
            }

            ActivityLauncherModel activityLauncherModel = new ActivityLauncherModel();
            activityLauncherModel.setNavigationParams("PD",
                    "@postid@", postTypeParam, productId, "");
            String deepLink = CommonUtils.createDeepLink(activityLauncherModel);

            message = CommonUtils.createNotificationMessage(postTitle, pBody,
                    imageUrl, key, "", SavedUserDetails.getInstance().getUid(),
                    "", deepLink);
        }

        // Newlines are escaped and commas are replaced by spaces before the description is sent.
        descriptionString = CommonUtils.escapeNewlines(descriptionString).replaceAll(",", " ");
        Logger.debug("Message", message);

        // Disabled so a second tap cannot send a duplicate post. onFinished, onPostDetailError and a failed
        // upload enable it again.
        submitButton.setEnabled(false);
        Logger.debug("AddPostActivity", "addProductPost >> buttonState: False");

        // Unit positions index unitIds for the codes and unitNames for the names. Submit is
        // reachable only from the preview, which validation opens only when both positions are
        // set.
        AddPostHandler handler = new AddPostHandler(this, postTypeParam, SavedUserDetails.getInstance().getPinNo(),
                SavedUserDetails.getInstance().getUid(), this.productId, finalLocationId,
                priceEdit.getText().toString().trim(),
                SavedUserDetails.getInstance().getRating() + "",
                quantityEdit.getText().toString().trim(),
                unitNames.get(unitIds[quantityUnitPosition]),
                unitNames.get(unitIds[rateUnitPosition]),
                descriptionString, message,
                editPostId, isEdit, organicCheckBox.isChecked(), rFreeCheckBox.isChecked(), fpoCheckBox.isChecked(),
                unitIds[rateUnitPosition] + "", unitIds[quantityUnitPosition] + "");
    }

    /**
     * An open navigation drawer is closed first, and the preview stays up. Otherwise the form
     * slides back in from the left while the preview slides out to the right.
     */
    private void hidePreview() {
        if (drawerLayout.isDrawerOpen(drawerList)) {
            drawerLayout.closeDrawer(drawerList);
        } else if (previewLayout.getVisibility() == View.VISIBLE) {
            addPostLayout.setVisibility(View.VISIBLE);
            previewLayout.setVisibility(View.INVISIBLE);
            addPostLayout.setAnimation(createEnterFromLeftAnimation());
            previewLayout.setAnimation(createHideRightAnimation());
        }
    }

    /**
     * Used in edit mode. With a network connection it shows progress and creates the post-detail
     * handler for this post id and type, with this activity as the callback; the loaded post
     * arrives in onPostLoaded. Without a connection, the refresh screen is shown. postType must be
     * a numeric string.
     */
    private void fetchPostDetails() {
        if (CommonUtils.isConnectedToNetwork(this)) {
            showProgress();
            long postId = postModel.getId();
            int postType = Integer.parseInt(this.postType);
            PostDetailHandler handler = new PostDetailHandler(this, postId + "", postType);
        } else {
            showRefreshScreen();
        }
    }

    // Hides the trailing empty hint item from the dropdown
    class HintSpinnerAdapter extends ArrayAdapter<String> {

        public HintSpinnerAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        /**
         * Reports one less than the array length, so the trailing "" entry never appears in the
         * dropdown, yet setSelection can still select it.
         */
        @Override
        public int getCount() {
            int count = super.getCount();
            return count - 1;
        }
    }

    /**
     * Progress is hidden, then the error goes to the shared failure handler unless the activity is
     * finishing.
     */
    @Override
    public void onAddPostError(int errorCode, String errorTitle, String errorMessage) {
        hideProgress();

        if (!isFinishing()) {
            ErrorModel errorModel = new ErrorModel("AddPostActivity", "onAddPostFailure",
                    errorCode, errorTitle, errorMessage, null, this);
            CommonUtils.handleRequestFailure(errorModel);
        }
    }

    /**
     * Re-enables submit so the user can try again.
     */
    @Override
    public void onPostDetailError(int errorCode, String errorTitle, String errorMessage) {
        submitButton.setEnabled(true);
        Logger.debug("AddPostActivity", "onPostDetailRequestFailure >> buttonState: True");
    }

    /**
     * Receives the server result after the post is saved. When the condition on type and imagePath
     * holds, the success dialog shows at once. Otherwise the image is uploaded, under editPostId
     * in edit mode or under the returned id for a new post. A result containing "Skipping" is not
     * used as an id and goes straight to the success dialog.
     */
    @Override
    public void onSuccess(final String result) {

        if (!postTypeExtra.equals("2")
                && !postTypeExtra.equals("3")
                && imagePath == null) {
            hideProgress();
            showSuccessDialog();
        } else {
            showProgress();
            if (isEdit) {
                uploadProductImage(editPostId + "");
            } else {
                Logger.info("AddPostActivity", "onAddPostSuccess >> postId: " + result);
                if (!result.contains("Skipping")) {
                    uploadProductImage(result);
                } else {
                    hideProgress();
                    showSuccessDialog();
                }
            }
        }
    }

    /**
     * Fills the description box from the loaded post's additional comment.
     */
    private void setDescriptionText(Product post) {
        descriptionEdit.setText(post.getAdditionalComment() + "");
    }

    /**
     * Ends a request: hides progress and re-enables the submit button that addProductPost
     * disabled.
     */
    @Override
    public void onFinished() {
        hideProgress();
        submitButton.setEnabled(true);
        Logger.debug("AddPostActivity", "dismissProgress >> buttonState: True");
    }

    /**
     * Opens the location dialog on a starting location. In edit mode that is the post's location;
     * with no code given it is the session's; otherwise it is the given code with the names
     * already held. A selection replaces locationId and both names and updates the address text.
     * Cancelling keeps the previous choice.
     */
    private void showLocationPicker(String pinNo, String uid, String userCode) {
        String location = userCode;
        String englishLocation;
        String nativeLocation;
        if (isEdit) {
            location = postModel.getLid();
            englishLocation = postModel.getDefaultAddress();
            nativeLocation = postModel.getLocalAddress();
        } else if (CommonUtils.isBlankOrNull(userCode)) {
            location = session.getLid();
            englishLocation = session.getLocationName();
            nativeLocation = session.getLocationNativeName();
        } else {
            englishLocation = this.englishLocation;
            nativeLocation = this.nativeLocation;
        }

        LocationSelectionDialog dialog = LocationSelectionDialog.newInstance(postType, pinNo,
                uid, location, englishLocation, nativeLocation);
        dialog.dialogLayout = progressLayout;
        dialog.listener = new LocationSelectionDialog.LocationSelectionListener() {
            @Override
            public void onLocationSelected(String locationId, String englishLocation, String nativeLocation) {
                Logger.info("AddPostActivity", "Selected Location ID: " + locationId + " >> "
                        + englishLocation + " >> " + nativeLocation);
                AddPostActivity.this.locationId = locationId;
                AddPostActivity.this.englishLocation = englishLocation;
                AddPostActivity.this.nativeLocation = nativeLocation;

                if (LangUtils.isNonEnglish) {
                    addressText.setText(nativeLocation);
                } else {
                    addressText.setText(englishLocation);
                }

            }

            @Override
            public void onSelectionCancelled() {

            }
        };
        dialog.show(getSupportFragmentManager(), "");

    }

    /**
     * Looks up the variants for a product id and hands them to showVariantPicker. userAction must
     * be numeric, because it is parsed to an int for the handler; it is also passed to
     * generateProductId for the request. Progress follows onStarted and onFinished. A failure goes
     * to the shared error handler unless the activity is finishing. Both outcomes hide the loading
     * screen that add mode shows first.
     */
    private void fetchVariants(String userAction, final boolean isEdit) {
        Logger.info("AddPostActivity", "getVariantList >>");
        int actionId = Integer.parseInt(userAction);
        Logger.info("AddPostActivity", "getVariantList >> userAction: " + userAction);
        ProductVariantServiceHandler variantHandler = new ProductVariantServiceHandler(actionId,
                new ProductVariantServiceHandler.ProductVariantListener() {
                    @Override
                    public void onStarted() {
                        showProgress();
                    }

                    @Override
                    public void onFinished() {
                        hideProgress();
                    }

                    @Override
                    public void onVariantsLoaded(ArrayList<CategoryWiseProductModel> variants) {
                        // A first entry named "-1" is dropped before the list is shown.
                        if (variants != null && !variants.isEmpty() && variants.get(0).getProductName().trim().equalsIgnoreCase("-1")) {
                            variants.remove(0);
                        }
                        showVariantPicker(variants, isEdit);
                        onFinished();
                        hideLoadingScreen();
                    }

                    @Override
                    public void onVariantsFailed(int errorCode, String errorTitle, String errorMessage) {
                        if (!AddPostActivity.this.isFinishing()) {
                            ErrorModel errorModel = new ErrorModel("AddPostActivity", "onGetProductFailure",
                                    errorCode, errorTitle, errorMessage,
                                    null, AddPostActivity.this);
                            CommonUtils.handleRequestFailure(errorModel);
                        }

                        hideLoadingScreen();
                    }
                });

        variantHandler.requestVariants(AddPostActivity.this.session.getLid(),
                CommonUtils.generateProductId(userAction + ""),
                SavedUserDetails.getInstance().getPinNo(),
                SavedUserDetails.getInstance().getUid());
    }

    /**
     * Shows the variants in the variant spinner with the select-variant prompt at index 0, so
     * spinner position p maps to list entry p - 1. Choosing one sets productId to that variant's
     * id and variantKey to its "english/native" text; validation and submit then use both values.
     * A null or empty list leaves the spinner untouched.
     */
    private void showVariantPicker(final ArrayList<CategoryWiseProductModel> variantListResponse, boolean isEdit) {
        if (variantListResponse == null || variantListResponse.isEmpty()) {
            return;
        }

        // E.g. two variants give three entries: the prompt, then "A/a" and "B/b".
        final String[] productsArray = new String[variantListResponse.size() + 1];
        productsArray[0] = getResources().getString(R.string.Select_Variant);
        int count = 1;
        for (CategoryWiseProductModel variantModel : variantListResponse) {
            productsArray[count] = variantModel.getProductName() + "/" + variantModel.getNativeProductName();
            count++;
        }

        int position = 0;

        // The last two digits of productId choose the starting entry. In edit mode "99" picks the
        // last entry and any other suffix n picks n, e.g. "120303" starts at position 3. The
        // inner branch tests the field, not the parameter.
        if (isEdit && productId.length() > 2) {
            String suffix = productId.substring(productId.length() - 2);

            if (this.isEdit) {
                int selectedPos = Integer.parseInt(suffix);
                if (selectedPos == 99) {
                    position = productsArray.length - 1;
                } else {
                    position = selectedPos;
                }
            } else {
                position = Integer.parseInt(suffix);
                if (position == 99) {
                    position = productsArray.length - 2;
                }
            }
        }

        CommonUtils.setupSpinner(this, variantText, variantSpinner, productsArray, position, new SelectionCallback() {
            @Override
            public void onSelected(int pos, String text) {
                Logger.info("AddPostActivity", "ProductId: " + AddPostActivity.this.productId);
                AddPostActivity.this.variantText.setText(text);
                AddPostActivity.this.productId = variantListResponse.get(pos - 1).getProductId();
                AddPostActivity.this.variantKey = text;
                Logger.info("AddPostActivity", "After variant selected ProductId: " + AddPostActivity.this.productId);
            }
        });

    }

    /**
     * Checks the chip whose tag equals the index. Checking it fires the group listener, which sets
     * the unit text and position. Nothing happens if no chip matches.
     */
    private void selectChip(ChipGroup chipGroup, int unitIndex) {
        for (int i = 0; i < chipGroup.getChildCount(); i++) {
            Chip chip = (Chip) chipGroup.getChildAt(i);
            if ((int) chip.getTag() == unitIndex) {
                chipGroup.check(chip.getId());
                break;
            }
        }
    }

    /**
     * Searches case-insensitively and returns the first matching index, or -1. A null value
     * matches no entry.
     */
    private int findUnitIndex(String[] unitArray, String value) {
        for (int i = 0; i < unitArray.length; i++) {
            Logger.debug("AddPostActivity", "getSelectedUnitPosition >> units[" + i + "]: " + unitArray[i]);
            if (unitArray[i].equalsIgnoreCase(value)) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public void onStarted() {
        // Shows progress when a request starts.
        showProgress();
    }

    /**
     * The loaded post fills the description. Variants are then fetched with the last two digits of
     * productId replaced by "00", e.g. "120303" becomes "120300". productId keeps its suffix, and
     * showVariantPicker uses it to choose the starting entry.
     */
    @Override
    public void onPostLoaded(Product post) {
        setDescriptionText(post);
        String tempProductId = productId.substring(0, productId.length() - 2) + "00";
        fetchVariants(tempProductId, true);
    }

    /**
     * Nothing is reloaded here.
     */
    @Override
    public void refreshContent() {

    }

}
