/*
 * Lets the user add, edit or remove a business tied to their account. refreshUi reads the saved
 * session: when the business flag is "1" and a name and type id are present, it shows a read-only
 * edit layout, otherwise an empty add form. Add and save pass validation, and every action passes
 * a yes/no dialog, before sendBusinessRequest stores the pending values and asks
 * ChangeUserDetailsHandler to resend the user details with the business fields. Delete sends "0"
 * with a blank name and type. Only onDetailsUpdated copies the pending values into the session,
 * then shows a closing dialog whose message depends on the pending operation.
 */
package com.braralor.marketyard.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braralor.marketyard.R;
import com.braralor.marketyard.model.DialogModel;
import com.braralor.marketyard.model.ErrorModel;
import com.braralor.marketyard.request.ChangeUserDetailsHandler;
import com.braralor.marketyard.request.RequestParams;
import com.braralor.marketyard.utils.CommonDialogFragment;
import com.braralor.marketyard.utils.CommonUtils;
import com.braralor.marketyard.utils.DialogUtils;
import com.braralor.marketyard.utils.Logger;
import com.braralor.marketyard.utils.SavedUserDetails;

import app.ui.callback.ViewClickListener;

public class AddBusinessActivity extends BaseActivity implements
    View.OnClickListener,
    ChangeUserDetailsHandler.ChangeUserDetailsCallback {
  private SavedUserDetails userSession;

  private LinearLayout editLayout;
  private EditText nameEditText;
  private Button addButton;
  private Button saveButton;

  private TextView typeSpinnerText;

  private TextView nameErrorText;
  private TextView typeErrorText;
  private String[] businessTypes;
  /**
   * Type id sent to the server: 0 means none chosen, otherwise the picker position plus one,
   * except the last entry, which is sent as 99.
   */
  private int selectedTypeId = 0;
  /**
   * Records which confirmed action the current request belongs to; onDetailsUpdated reads it to
   * pick the success message.
   */
  private BusinessOperation pendingOperation = null;
  private ChangeUserDetailsHandler changeUserDetailsHandler;
  /**
   * True while the fields are editable; false in the read-only view, where the save button is
   * labelled edit.
   */
  private boolean editMode = false;
  /**
   * Values of the last request sent, held until success so the session changes only after the
   * server accepts them.
   */
  private String pendingIsBusiness = "";
  private String pendingName = "";
  private String pendingTypeId = "";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_add_business);
    init();
  }

  private void init() {
    setToolbarTitle(R.string.title_activity_manage_business);

    // find view ids
    nameEditText = findViewById(R.id.etBusinessName);
    nameErrorText = findViewById(R.id.tvErrorBusinessName);
    typeErrorText = findViewById(R.id.tvErrorSelectBusinessType);
    addButton = findViewById(R.id.btnAddBusiness);
    editLayout = findViewById(R.id.llEdit);
    saveButton = findViewById(R.id.btnSave);
    Button deleteButton = findViewById(R.id.btnDelete);
    typeSpinnerText = findViewById(R.id.tvSpinnerSelectBusinessType);

    // set click listeners
    addButton.setOnClickListener(this);
    saveButton.setOnClickListener(this);
    deleteButton.setOnClickListener(this);
    typeSpinnerText.setOnClickListener(this);

    userSession = SavedUserDetails.getInstance();
    businessTypes = getResources().getStringArray(R.array.business_type);

    // Must run after businessTypes is loaded, since refreshUi indexes into it.
    refreshUi();

    changeUserDetailsHandler = new ChangeUserDetailsHandler(this);
  }

  /**
   * Opens the business-type picker.
   */
  private void showBusinessTypePicker() {
    CommonUtils.showStringDialog(this, typeSpinnerText,
        getString(R.string.select_business_type), businessTypes,
        new ViewClickListener() {
          @Override
          public void onViewClick(View view, int position) {
            typeSpinnerText.setText("" + businessTypes[position]);
            // the last type is sent with id 99
            if (position == (businessTypes.length - 1)) {
              selectedTypeId = 99;
            } else {
              // With five types, for example, positions 0 to 3 become ids 1 to 4 and position 4
              // becomes 99.
              selectedTypeId = (position + 1);
            }
          }
        });
  }

  private void refreshUi() {
    Logger.debug("AddBusinessActivity", "updateUI() called with: isBusiness = ["
        + userSession.getIsBusiness().trim() + "], businessName = ["
        + userSession.getBusinessName() + "], businessTypeId = ["
        + userSession.getBusinessTypeId() + "]");
    int typeID = 0;
    // The edit view needs all three: the trimmed flag equal to "1", a non-blank name and a
    // non-blank type id.
    if (userSession.getIsBusiness().trim().equalsIgnoreCase("1")
        && !CommonUtils.isBlankOrNull(userSession.getBusinessName())
        && !CommonUtils.isBlankOrNull(userSession.getBusinessTypeId())) {

      // Server ids are one-based, so a positive id is shifted down to an array index; a parsed
      // value at or below zero is left unchanged.
      int temp = CommonUtils.parseStringToInt(userSession.getBusinessTypeId());
      if (temp > 0) {
        temp = temp - 1;
      }

      // Server id 99 becomes 98 here and later yields selectedTypeId 98 + 1 = 99 again, so an
      // unchanged save resends 99.
      typeID = temp;

      nameEditText.setText(userSession.getBusinessName());

      // server id 99 maps to the last type
      if (typeID == 98) {
        typeSpinnerText.setText(businessTypes[businessTypes.length - 1]);
      } else {
        // Any other id uses its shifted index directly, so id 3 shows businessTypes[2].
        typeSpinnerText.setText(businessTypes[typeID]);
      }

      // selected type id
      selectedTypeId = typeID + 1;
      // Read-only view: add is hidden, edit and delete are shown, and the fields stay locked until
      // edit is tapped.
      addButton.setVisibility(View.GONE);
      editLayout.setVisibility(View.VISIBLE);

      nameEditText.setEnabled(false);
      typeSpinnerText.setClickable(false);
      editMode = false;
      saveButton.setText(R.string.edit);
    } else {
      nameEditText.setText("");
      typeSpinnerText.setText("");

      addButton.setVisibility(View.VISIBLE);
      editLayout.setVisibility(View.GONE);

      nameEditText.setEnabled(true);
      typeSpinnerText.setClickable(true);
      // An empty form is editable at once, so the save button acts as save and not as edit.
      editMode = true;
    }
  }

  /**
   * Success needs non-blank name and label texts. On failure the type error follows selectedTypeId
   * rather than the label, and each error label is shown or hidden on its own.
   */
  private boolean validateInput() {
    String name = nameEditText.getText().toString().trim();
    String type = typeSpinnerText.getText().toString().trim();

    if (!CommonUtils.isBlankOrNull(name)
        && !CommonUtils.isBlankOrNull(type)) {
      nameErrorText.setVisibility(View.INVISIBLE);
      typeErrorText.setVisibility(View.INVISIBLE);
      return true;
    } else {
      if (CommonUtils.isBlankOrNull(name)) {
        nameErrorText.setVisibility(View.VISIBLE);
      } else {
        nameErrorText.setVisibility(View.INVISIBLE);
      }

      if (selectedTypeId == 0) {
        typeErrorText.setVisibility(View.VISIBLE);
      } else {
        typeErrorText.setVisibility(View.INVISIBLE);
      }

      return false;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    Logger.info("AddBusinessActivity",
        "onActivityResult >> requestCode: " + requestCode + " resultCode: "
            + resultCode);

    // Request 101 is the login dialog opened from sendBusinessRequest; after a login only the form
    // is re-validated, and no request is sent.
    if (requestCode == 101 && session.isLoggedIn()) {
      Logger.info("AddBusinessActivity", "onActivityResult >> 101");
      validateInput();
    }
  }

  @Override
  public void refreshContent() {
  }

  @Override
  public void onRequestStarted() {
    showProgress();
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btnAddBusiness: {
        CommonUtils.hideKeyboard(this);
        if (validateInput()) {
          confirmOperation(R.string.add_business_question,
              R.id.btnAddBusiness);
        }
      }
      break;
      case R.id.btnSave: {
        // In edit mode the button saves; otherwise the first tap unlocks the fields and relabels
        // the button.
        if (editMode) {
          CommonUtils.hideKeyboard(this);
          if (validateInput()) {
            confirmOperation(R.string.save_business_question, R.id.btnSave);
          }
        } else {
          // edit selected
          editMode = true;
          nameEditText.setEnabled(true);
          // Puts the cursor at the end of the existing name.
          nameEditText.setSelection(nameEditText.length());
          typeSpinnerText.setClickable(true);

          saveButton.setText(R.string.Save);
        }
      }
      break;
      case R.id.btnDelete: {
        // Delete skips validation because it sends no name or type.
        confirmOperation(R.string.str_business_delete_msg, R.id.btnDelete);
      }
      break;

      case R.id.tvSpinnerSelectBusinessType: {
        CommonUtils.hideKeyboard(this);
        showBusinessTypePicker();
      }
      break;
    }
  }

  @Override
  public void onError(int errorCode, String errorShort, String errorLong) {
    // Errors are reported only while the activity is not finishing.
    if (!isFinishing()) {
      CommonUtils.handleRequestFailure(new ErrorModel("AddBusinessActivity",
          "onChangeDetailsFailure", errorCode, errorShort, errorLong,
          ErrorModel.ErrorAction.SHOW_TOAST, AddBusinessActivity.this));
    }
  }

  @Override
  public void onFinish() {
    hideProgress();
  }

  @Override
  public void onDetailsUpdated(String result) {
    Logger.debug("AddBusinessActivity",
        "onChangeDetailsSuccess() called with: isBusiness = ["
            + pendingIsBusiness + "], businessName = [" + pendingName
            + "], businessTypeId = [" + pendingTypeId + "]");
    // The session takes the values that were sent, so a later refreshUi would reflect the change.
    userSession.setBusinessDetails(pendingIsBusiness, pendingName,
        pendingTypeId);

    // Stays empty if no operation was recorded.
    String message = "";
    if (pendingOperation == BusinessOperation.ADD) {
      message = getString(R.string.business_added_successfully);
    } else if (pendingOperation == BusinessOperation.SAVE) {
      message = getString(R.string.business_updated_successfully);
    } else if (pendingOperation == BusinessOperation.DELETE) {
      message = getString(R.string.business_deleted_successfully);
    }

    if (!isFinishing()) {
      DialogUtils.showFinishDialog(AddBusinessActivity.this, message,
          "onChangeDetailsSuccess");
    }
  }

  private void confirmOperation(int stringID, int buttonId) {
    // The button id decides which request is sent once the user confirms.
    final int buttonTypeConfirm = buttonId;
    Resources resources = getResources();
    final DialogModel dialogModel = new DialogModel("", resources
        .getString(stringID), resources.getString(R.string.yes),
        resources.getString(R.string.no));

    CommonDialogFragment.showDialog(dialogModel,
        new CommonDialogFragment.DialogListener() {
          @Override
          public void onPositiveClick() {
            switch (buttonTypeConfirm) {
              case R.id.btnAddBusiness:
                pendingOperation = BusinessOperation.ADD;
                sendBusinessRequest("1", nameEditText.getText().toString()
                    .trim(), "" + selectedTypeId);
                break;

              case R.id.btnSave:
                // Save sends only if editMode is still true when the user confirms.
                if (editMode) {
                  pendingOperation = BusinessOperation.SAVE;
                  sendBusinessRequest("1", nameEditText.getText().toString()
                      .trim(), "" + selectedTypeId);
                }
                break;

              case R.id.btnDelete:
                pendingOperation = BusinessOperation.DELETE;
                sendBusinessRequest("0", "", "");
                break;

              default:
                break;
            }
          }

          @Override
          public void onNegativeClick() {
          }

          @Override
          public void writeToParcel(Parcel dest, int flags) {
          }

          @Override
          public int describeContents() {
            return 0;
          }
        }, getSupportFragmentManager(), "AddBusinessActivity", context);
  }

  private void sendBusinessRequest(String isBusiness, String name,
                                   String typeId) {
    // Pending values are recorded right before the request, only for a logged-in user, so
    // onDetailsUpdated applies exactly what was sent.
    if (session.isLoggedIn()) {
      pendingIsBusiness = isBusiness;
      pendingName = name;
      pendingTypeId = typeId;
      // All other profile fields are resent from the session, with the birth date converted by
      // toDbDate.
      changeUserDetailsHandler.requestUserDetailsChange(
          RequestParams.UserUpdateType.USER_BUSINESS, userSession.getUserName(),
          userSession.getLastName(), userSession.getLid(),
          CommonUtils.toDbDate(userSession.getBirthDate()),
          userSession.getPinNo(), userSession.getUid(), isBusiness, name,
          typeId);
    } else {
      // non-logged in user
      DialogUtils.showLoginRequiredDialog(this, 101,
          "AddBusinessActivity", false);
    }
  }

  /**
   * Kinds of confirmed change, used only to choose the success message.
   */
  private enum BusinessOperation {
    ADD, SAVE, DELETE
  }
}
