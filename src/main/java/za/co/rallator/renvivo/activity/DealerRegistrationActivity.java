/*
 * Shows one screen that either registers the signed-in dealer or shows their stored details for
 * editing, and hands off to a document upload screen. onCreate loads the dealer record and the
 * title and country lists from the local database, wires the views and listeners, then calls
 * refreshForm, which fills a read-only form for a known dealer or a blank form for a new one. The
 * register button's text drives onClick: "Edit" unlocks the fields, and "REGISTER DEALER" or
 * "UPDATE DETAILS" validates them and asks for confirmation. The upload button starts the upload
 * activity with request code 1, and onActivityResult records which documents came back.
 */
package za.co.rallator.renvivo.activity;

import app.util.DismissClickListener;
import app.util.PhoneNumberFormatter;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import app.ui.handlers.DealerDateWatcher;
import app.ui.handlers.DealerDialogListener;
import app.ui.handlers.DealerIdTypeListener;
import app.ui.handlers.DealerSpinnerListener;
import app.ui.handlers.DialogActionListener;

import app.data.RenvivoRepository;

import app.model.Gender;
import app.model.IdType;
import app.model.LoginState;

import za.co.rallator.smartfica.activity.UploadDocsActivityRenvivo;
import za.co.rallator.smartfica.dto.DocumentDetail;
import za.co.rallator.renvivo.R;
import za.co.rallator.renvivo.RenvivoApplication;
import za.co.rallator.renvivo.dto.CheckAgentDocumentsResponse;
import za.co.rallator.renvivo.dto.DealerDetails;
import za.co.rallator.renvivo.dto.DealerRegistrationRequest;
import za.co.rallator.renvivo.dto.DealerRegistrationResponse;

public class DealerRegistrationActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static, so it lives for the whole process and is shared by every instance of this screen.
	 * Each upload result is merged into it, so entries from earlier uploads stay and still count
	 * toward the received flags.
	 */
	public final static HashMap<Integer, DocumentDetail> documentDetails = new HashMap<Integer, DocumentDetail>();
	public ArrayList loggedInMenu;
	public ProgressDialog progressDialog3;
	public RenvivoApplication app4;
	public DealerDetails dealerDetails;
	public RenvivoRepository localDatabase;
	public Spinner titleSpinner;
	public EditText firstNameField;
	public TextView renvivoNumberView;
	public EditText surnameField;
	public EditText middleNameField;
	public RadioGroup idTypeGroup;
	public EditText idNumberField;
	public EditText passportExpiryField;
	public TableRow passportExpiryRow;
	public Spinner genderSpinner;
	public Spinner passportCountrySpinner;
	public EditText dobField;
	public TextView headerView3;
	public String title3;
	public DealerRegistrationRequest registrationRequest;
	public String passportCountry;
	public DealerRegistrationResponse registrationResponse;
	public String[] titleOptions;
	public String[] genderChoices;
	public String[] countryOptions;
	public Button registerButton;
	public Button uploadDocsButton;
	public DealerRegistrationActivity hostActivity = null;
	/**
	 * Set by loadDealerDetails. It is true when the stored record has a non-empty ID number, and
	 * refreshForm uses it to choose between the read-only view and a blank registration form.
	 */
	public boolean hasDealerDetails = false;
	public final ArrayList<String> genderOptions = new ArrayList<String>();
	/**
	 * An empty string means validation passed. Any other value is the message shown to the user,
	 * and the first failing check sets it.
	 */
	public String errorMessage = "";
	public String confirmationName = "";
	public long registrationId = -1L;
	public String firstName = "";
	public String surname = "";
	public String middleName = "";
	public String gender = "";
	/**
	 * Stays -1 until refreshForm sets it, to 1 for a new form or to the stored type for a known
	 * dealer. Validation only has rules for 1, the ID number, and 2, the passport.
	 */
	public int idTypeId = -1;
	/**
	 * Zero-based position of the checked ID-type radio button, taken as the stored type id minus
	 * one.
	 */
	public int idTypeIndex = 1;
	public String passportExpiryTemp = "";
	public boolean isUpdate = false;
	public ArrayList<String> titleList = new ArrayList<String>();
	public DealerDetails updatedDealerDetails = new DealerDetails();
	/** The PIN typed in the confirmation prompt (DialogActionListener). */
	public String pendingValue = "";

	@Override
	public final void onClick(View paramView) {
		// One button serves three roles, chosen by its current text. refreshForm sets "REGISTER
		// DEALER" or "Edit", and the Edit branch below changes it to "UPDATE DETAILS".
		if (paramView.getId() == R.id.register) {
			Button localButton = (Button) paramView;
			if (localButton.getText().toString().equalsIgnoreCase("REGISTER DEALER")
					|| localButton.getText().toString().equalsIgnoreCase("UPDATE DETAILS")) {
				// Remembered so the confirmation text, and whatever handles the YES answer, can
				// tell an update from a new registration.
				if (localButton.getText().toString().equalsIgnoreCase("UPDATE DETAILS")) {
					this.isUpdate = true;
				} else {
					this.isUpdate = false;
				}
				this.errorMessage = "";
				String str1 = this.firstNameField.getText().toString().toUpperCase();
				String str2 = this.surnameField.getText().toString().toUpperCase();
				this.idNumberField.getText().toString();
				// The common fields are checked in a fixed order, and only the first blank one is
				// reported and focused.
				if (str1.length() == 0) {
					this.errorMessage = "First Name cannot be blank";
					this.firstNameField.requestFocus();
				} else if (str2.length() == 0) {
					this.errorMessage = "Surname cannot be blank";
					this.surnameField.requestFocus();
				} else if (this.gender.length() == 0) {
					this.errorMessage = "Please select a gender";
					this.dobField.requestFocus();
				} else if (this.title3.length() == 0) {
					this.errorMessage = "Please select a title";
					this.titleSpinner.requestFocus();
				} else if (this.dobField.getText().length() == 0) {
					this.errorMessage = "Date of birth cannot be blank";
					this.dobField.requestFocus();
				} else {
					this.errorMessage = "";
				}
				if (this.errorMessage == "") {
					this.errorMessage = "";
					if (this.idTypeId == 1) {
						// The input filter set in onCreate caps the field at 13 characters, so
						// passing this check means exactly 13.
						if (this.idNumberField.getText().length() < 13) {
							this.errorMessage = "SA ID number must be 13 characters long";
						}
					} else if (this.idTypeId == 2) {
						if (this.idNumberField.getText().length() < 5) {
							this.errorMessage = "Passport number must be at least 5 characters long";
							this.idNumberField.requestFocus();
						} else if (this.passportCountry.length() == 0) {
							this.errorMessage = "Please select a country";
							this.idNumberField.requestFocus();
						} else if (this.passportExpiryField.getText().length() < 10
								|| this.passportExpiryField.getText().length() > 10) {
							this.errorMessage = "Please enter a valid passport expiry date";
							this.passportExpiryField.setText("");
							this.passportExpiryField.requestFocus();
						} else if (this.passportExpiryField.getText().length() == 10) {
							if (BaseActivity.parseDate(this.passportExpiryField.getText().toString()) == null) {
								this.errorMessage = "Please enter a valid passport expiry date";
								this.passportExpiryField.setText("");
								this.passportExpiryField.requestFocus();
							}
						}
					}
					this.errorMessage = this.errorMessage;
				}
				if (this.errorMessage.equals("")) {
					// Values are taken again here, trimmed and uppercased, so surrounding spaces
					// never reach the confirmation text.
					this.firstName = this.firstNameField.getText().toString().trim().toUpperCase();
					this.surname = this.surnameField.getText().toString().trim().toUpperCase();
					this.middleName = this.middleNameField.getText().toString().trim().toUpperCase();
					// A trailing space keeps the name parts apart in confirmationName. With title
					// "Mr", first "AB", middle "CD" and surname "EF" the result is "Mr AB CD EF".
					// With no middle name the empty string adds nothing, giving "Mr AB EF".
					if (!this.middleName.equals("")) {
						StringBuilder localStringBuilder3 = new StringBuilder();
						localStringBuilder3.append(this.middleName).append(" ");
						this.middleName = localStringBuilder3.toString();
					}
					if (!this.middleName.equals("") && !this.middleName.endsWith(" ")) {
						StringBuilder localStringBuilder2 = new StringBuilder();
						localStringBuilder2.append(this.middleName).append(" ");
						this.middleName = localStringBuilder2.toString();
					}
					this.confirmationName = (this.title3.toString() + " " + this.firstName.toUpperCase() + " "
							+ this.middleName.toUpperCase() + this.surname.toUpperCase());
					if (isUpdate) {
						showConfirmation("Update dealer details for\n" + this.confirmationName);
					} else {
						showConfirmation("Register dealer\n" + this.confirmationName);
					}
				} else {
					// On failure no confirmation is shown and the form keeps its values, except a
					// rejected passport expiry, which was cleared above.
					buildErrorMessage(this.errorMessage);
				}
			}
			// Runs after the validation block, but one click matches only one branch because the
			// text can't match both. The match ignores case, so it accepts the "Edit" set by
			// refreshForm.
			if (((Button) paramView).getText().toString().equalsIgnoreCase("EDIT")) {
				this.titleSpinner.setEnabled(true);
				this.firstNameField.setEnabled(true);
				this.middleNameField.setEnabled(true);
				this.surnameField.setEnabled(true);

				this.genderSpinner.setEnabled(true);
				((RadioButton) this.idTypeGroup.getChildAt(0)).setEnabled(true);
				((RadioButton) this.idTypeGroup.getChildAt(1)).setEnabled(true);
				this.idTypeGroup.setEnabled(true);
				this.idNumberField.setEnabled(true);
				this.passportCountrySpinner.setEnabled(true);
				this.passportExpiryField.setEnabled(true);

				// After this, the next click on the same button runs validation with isUpdate set
				// to true.
				this.registerButton.setText("UPDATE DETAILS");

				this.dobField.setEnabled(true);
			}
		}
		if (paramView.getId() == R.id.btnUploadDocs) {
			launchDocumentUpload();
		}
	}

	@Override
	public final void onCreate(Bundle bundle) {
		// Order matters in onCreate. loadDealerDetails must run before refreshForm, and the title,
		// gender and country arrays and every view must be assigned first, because refreshForm
		// reads all of them.
		super.onCreate(bundle);
		enableEdgeToEdge();

		setContentView(R.layout.activity_dealerregistration);
		setActionBarTitle(getString(R.string.navdrawer_dealerRegistration));
		app4 = (RenvivoApplication) getApplication();
		localDatabase = app4.getDefaultApi();

		this.hostActivity = this;

		this.loggedInMenu = new ArrayList();
		boolean b = this.app4.usePrinter;

		// The app-wide printer flag picks which set of drawer items is shown.
		if (b) {
			this.loggedInMenu = getNavDrawerItems(LoginState.codeOf("LOGGEDINWITHPRINTER"));
		} else {
			this.loggedInMenu = getNavDrawerItems(LoginState.codeOf("LOGGEDIN"));
		}
		setupDrawer(this.loggedInMenu);
		loadDealerDetails();

		ArrayList<String> titles = new ArrayList<String>();
		Cursor localCursor = null;
		try {
			// Reads every title row in cursor order into titleOptions, which feeds the title
			// spinner. The loop also ends on an empty table, where moveToFirst leaves the cursor
			// after the last row.
			localCursor = localDatabase.dbHelper.database.rawQuery("select * from titles", null);
			localCursor.moveToFirst();
			while (!localCursor.isAfterLast()) {
				titles.add(localCursor.getString(localCursor.getColumnIndex("title")));
				localCursor.move(1);
			}
		} finally {
			localCursor.close();
		}
		titleList = titles;
		titleOptions = new String[titleList.size()];
		titleList.toArray(titleOptions);

		HashMap genderNames = Gender.byName;
		// The gender choices are fixed here, not read from the database. Their uppercase spelling
		// matters, because setupSpinner matches entries case-sensitively.
		genderOptions.add("FEMALE");
		genderOptions.add("MALE");
		genderChoices = new String[genderOptions.size()];
		genderOptions.toArray(genderChoices);

		// Shortlisted countries are listed first
		ArrayList<String> countries = new ArrayList<String>();
		Cursor countryCursor = null;
		try {
			countryCursor = localDatabase.dbHelper.database
					.rawQuery("select country_name from countries order by is_shortlist desc", null);
			countryCursor.moveToFirst();
			while (!countryCursor.isAfterLast()) {
				countries.add(countryCursor.getString(countryCursor.getColumnIndex("country_name")));
				countryCursor.move(1);
			}
		} finally {
			countryCursor.close();
		}
		countryOptions = new String[countries.size()];
		countries.toArray(countryOptions);

		this.renvivoNumberView = ((TextView) findViewById(R.id.renvivoNumber));
		this.renvivoNumberView.setVisibility(View.GONE);
		this.headerView3 = ((TextView) findViewById(R.id.header));
		this.headerView3.setVisibility(View.GONE);

		this.titleSpinner = (Spinner) findViewById(R.id.titles);
		// Each spinner gets its own listener instance, told apart by the integer passed in.
		this.titleSpinner.setOnItemSelectedListener(new DealerSpinnerListener(this, 0));

		this.firstNameField = ((EditText) findViewById(R.id.firstName));
		this.surnameField = ((EditText) findViewById(R.id.surname));
		this.middleNameField = ((EditText) findViewById(R.id.middleName));

		this.idNumberField = ((EditText) findViewById(R.id.IdNumber));
		this.idNumberField.setText("");
		this.idNumberField.setHint("Dealer ID No");
		this.idNumberField.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Numeric keyboard and a hard limit of 13 characters. Both apply to passport numbers as
		// well unless changed elsewhere.
		this.idNumberField.setFilters(new InputFilter[] { new InputFilter.LengthFilter(13) });

		this.genderSpinner = (Spinner) findViewById(R.id.gender);
		this.genderSpinner.setOnItemSelectedListener(new DealerSpinnerListener(this, 1));

		this.dobField = ((EditText) findViewById(R.id.dob));
		this.dobField.addTextChangedListener(dobWatcher);

		this.passportCountrySpinner = (Spinner) findViewById(R.id.passportCountry);
		this.passportCountrySpinner.setOnItemSelectedListener(new DealerSpinnerListener(this, 2));

		this.passportExpiryRow = ((TableRow) findViewById(R.id.trPassportExpiryDate));
		// Hidden at start, since the form opens with the first ID type checked.
		this.passportExpiryRow.setVisibility(View.GONE);
		this.passportExpiryField = ((EditText) findViewById(R.id.ped));
		this.passportExpiryField.addTextChangedListener(passportExpiryWatcher);

		this.idTypeGroup = ((RadioGroup) findViewById(R.id.rgIdType));
		((RadioButton) this.idTypeGroup.getChildAt(0)).setChecked(true);
		this.idTypeGroup.setOnCheckedChangeListener(new DealerIdTypeListener(this));
		this.registerButton = ((Button) findViewById(R.id.register));
		this.registerButton.setOnClickListener(this);

		uploadDocsButton = (Button) findViewById(R.id.btnUploadDocs);
		uploadDocsButton.setOnClickListener(this);

		// Must run last, because it fills the views found above and reads the option arrays built
		// earlier.
		refreshForm();
	}

	/**
	 * Puts items in the spinner with the given id and selects the first entry equal to the third
	 * argument, falling back to index 0. With an empty array the spinner instead shows one
	 * placeholder entry, the fourth argument, and is disabled. For example, "Female" matches
	 * nothing in {"FEMALE","MALE"}, so index 0, "FEMALE", is selected.
	 */
	public final void setupSpinner(String[] paramArrayOfString, int paramInt, String paramString1, String paramString2) {
		Spinner localSpinner = (Spinner) findViewById(paramInt);
		if (paramArrayOfString.length > 0) {
			ArrayAdapter localArrayAdapter = new ArrayAdapter(this.hostActivity,
					R.layout.spinner_dealer_registration, paramArrayOfString);
			localArrayAdapter.setDropDownViewResource(R.layout.spinner_dealer_registration);
			localSpinner.setAdapter(localArrayAdapter);
			for (int j = 0; j < paramArrayOfString.length; j++) {
				if (paramArrayOfString[j].equals(paramString1)) {
					localSpinner.setSelection(j, true);
					return;
				}
			}
			localSpinner.setSelection(0, true);
			return;
		}
		ArrayAdapter localArrayAdapter = new ArrayAdapter(this.hostActivity,
				R.layout.spinner_dealer_registration, new String[] { paramString2 });
		localArrayAdapter.setDropDownViewResource(R.layout.spinner_dealer_registration);
		localSpinner.setAdapter(localArrayAdapter);
		localSpinner.setEnabled(false);
	}

	public final void showConfirmation(String paramString) {

		// Button constant -1 is the positive button and -3 the neutral one. YES goes to
		// DealerDialogListener with code 4, and NO just dismisses.
		AlertDialog.Builder localBuilder = new AlertDialog.Builder(this.hostActivity);
		AlertDialog localAlertDialog = localBuilder.create();
		localAlertDialog.setMessage(paramString);

		localAlertDialog.setButton(-1, "YES", new DealerDialogListener(this, 4));
		localAlertDialog.setButton(-3, "NO", new DismissClickListener(6));
		localAlertDialog.show();
	}

	// Fills the form from the stored dealer details, or prepares it for a new registration
	public final void refreshForm() {

		if (hasDealerDetails) {

			// The upload button is shown only when the cashout status is exactly this sentence,
			// compared ignoring case, and no document-validated date is stored. Otherwise it is
			// hidden.
			if (dealerDetails.getCashoutStatus().equalsIgnoreCase(
					"We do not have a valid ID or passport on file for you, please upload your latest ID document.")
					&& dealerDetails.getDocumentValidatedDate().equalsIgnoreCase("")) {
				uploadDocsButton.setVisibility(View.VISIBLE);
			} else {
				uploadDocsButton.setVisibility(View.GONE);
			}
			registerButton.setText("Edit");
			headerView3.setVisibility(View.VISIBLE);
			renvivoNumberView.setText(app4.getMsisdn());
			renvivoNumberView.setVisibility(View.VISIBLE);


			this.title3 = dealerDetails.getTitle();
			setupSpinner(this.titleOptions, R.id.titles, this.title3, "No title to select!");
			this.titleSpinner.setEnabled(false);

			firstName = dealerDetails.getFirstName().toUpperCase();
			this.firstNameField.setText(this.firstName);
			this.firstNameField.setEnabled(false);

			middleName = dealerDetails.getMiddleName().toUpperCase();
			if (this.middleName.equals("")) {
				// A blank middle name is shown as "-". This puts "-" in the field, so if the form
				// is unlocked and submitted unchanged, the dash becomes part of the name.
				middleName = "-";
			}
			this.middleNameField.setText(this.middleName);
			this.middleNameField.setEnabled(false);

			surname = dealerDetails.getSurname().toUpperCase();
			this.surnameField.setText(this.surname);
			this.surnameField.setEnabled(false);

			// Stored ID types start at 1 and radio children at 0. For example, type 2 checks child
			// 1.
			this.idTypeIndex = dealerDetails.getIdTypeId() - 1;
			((RadioButton) this.idTypeGroup.getChildAt(this.idTypeIndex)).setChecked(true);

			this.idTypeGroup.getChildAt(0).setEnabled(false);
			this.idTypeGroup.getChildAt(1).setEnabled(false);
			this.idTypeGroup.setEnabled(false);

			this.idTypeId = dealerDetails.getIdTypeId();

			this.idNumberField.setEnabled(false);
			this.idNumberField.setText(this.dealerDetails.getIdNumber());

			this.genderSpinner.setEnabled(false);

			String genderCode = dealerDetails.getGender();
			// The stored gender is a code, and this map turns it into the name that setupSpinner
			// matches against genderChoices.
			this.gender = (String) Gender.nameByCode.get(genderCode);
			setupSpinner(this.genderChoices, R.id.gender, this.gender, "No gender to select!");

			this.dobField.setEnabled(false);

			// Only the first ten characters of the stored birth date are formatted, so the stored
			// value must be at least that long.
			String s10 = dealerDetails.getDateOfBirth().substring(0, 10);
			String formattedDate1 = PhoneNumberFormatter.formatDate(s10);
			this.dobField.setText(formattedDate1);

			this.passportExpiryField.setEnabled(false);

			// A missing passport expiry becomes an empty string, and formatDate gets "" rather
			// than a substring of it.
			String passportExpiry = dealerDetails.getPassportExpiryDate() == null
					? ""
					: dealerDetails.getPassportExpiryDate().toString();
			String formattedDate2 = PhoneNumberFormatter
					.formatDate(passportExpiry.length() == 0 ? "" : passportExpiry.substring(0, 10));
			this.passportExpiryField.setText(formattedDate2);

			this.passportCountrySpinner.setEnabled(false);
			this.passportCountrySpinner.setVisibility(View.VISIBLE);

			String countryName = "";
			Cursor countryCursor = null;
			try {
				countryCursor = localDatabase.dbHelper.database.rawQuery(
						"select country_name from countries where country_code = ?",
						new String[] { String.valueOf(dealerDetails.getIdNationalityCode()) });
				countryCursor.moveToFirst();
				// Looks up the country name for the stored nationality code. If several rows
				// match, the last one wins, and with none, passportCount stays empty and the
				// spinner falls back to its first entry.
				while (!countryCursor.isAfterLast()) {
					countryName = countryCursor.getString(countryCursor.getColumnIndex("country_name"));
					countryCursor.move(1);
				}
			} finally {
				countryCursor.close();
			}
			passportCountry = countryName;
			setupSpinner(this.countryOptions, R.id.passportCountry, this.passportCountry, "No countries to select!");
		} else {
			headerView3.setVisibility(View.VISIBLE);
			headerView3.setText(this.getString(R.string.dealerRegistrationHeader));
			renvivoNumberView.setText(app4.getMsisdn());
			renvivoNumberView.setVisibility(View.VISIBLE);
			registerButton.setText("REGISTER DEALER");

			setupSpinner(titleOptions, R.id.titles, "Mr", "No title to select!");
			if (this.titleOptions.length != 0) {
				// Reads the preselected entry back from the spinner, so title3 has a value even if
				// the user never opens it. The same is done for country and gender below.
				this.title3 = this.titleSpinner.getSelectedItem().toString();
			}

			setupSpinner(this.countryOptions, R.id.passportCountry, "SOUTH AFRICA", "No countries to select!");
			if (this.countryOptions.length != 0) {
				passportCountry = passportCountrySpinner.getSelectedItem().toString();
			}

			this.dobField.setEnabled(true);

			this.passportExpiryField.setEnabled(true);

			setupSpinner(genderChoices, R.id.gender, "Female", "No gender to select!");
			if (this.genderChoices.length != 0) {
				gender = genderSpinner.getSelectedItem().toString();
			}

			ArrayList index = IdType.labels;
			// A new form always starts on the first ID type. The second radio button is made
			// visible so the user can switch.
			idTypeId = 1;
			((RadioButton) this.idTypeGroup.getChildAt(0)).setChecked(true);
			((RadioButton) this.idTypeGroup.getChildAt(1)).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Code 1 is the request code used by launchDocumentUpload.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				String documentsOutstandingMessage;
				documentsOutstandingMessage = getResources().getString(R.string.documentsOutstandingMessage);

				CheckAgentDocumentsResponse cadRdc = new CheckAgentDocumentsResponse();

				Bundle extras = data.getExtras();
				if (extras != null) {
					HashMap<Integer, DocumentDetail> retMap = new HashMap<Integer, DocumentDetail>();
					// The upload screen returns a map of documents by key under "result". Merging
					// it into the static map keeps earlier results too.
					retMap = (HashMap<Integer, DocumentDetail>) extras.get("result");
					documentDetails.putAll(retMap);

					for (Integer key : documentDetails.keySet()) {
						DocumentDetail documentDetail = documentDetails.get(key);
						// Type 1 sets the ID flag and type 2 the face flag. Other types change
						// neither. The request id comes from whichever entry the HashMap iterates
						// last.
						switch (documentDetail.getDocumentType()) {
							case 1:
								cadRdc.setIdReceived(documentDetail.isUploaded());
								break;
							case 2:
								cadRdc.setIdFaceReceived(documentDetail.isUploaded());
								break;
						}
						cadRdc.setRequestId(documentDetail.getRequestId());
					}

					RenvivoRepository secondaryApi = app4.getSecondaryApi();
					RenvivoApplication application = app4;
					int idReceived = cadRdc.isIdReceived() ? 1 : 0;
					int idFaceReceived = cadRdc.isIdFaceReceived() ? 1 : 0;
					ContentValues values = new ContentValues();
					values.put("is_idreceived", Integer.valueOf(idReceived));
					values.put("is_idfacereceived", Integer.valueOf(idFaceReceived));
					// Saves the two flags as 1 or 0 on this dealer's row, matched by MSISDN,
					// through the secondary repository.
					secondaryApi.dbHelper.database.update("dealer_detail", values, "dealerMsisdn=?",
							new String[] { String.valueOf(application.getMsisdn()) });
					// When everything is received, OK goes to DashboardActivity through
					// DialogActionListener. Otherwise the dialog offers another upload or cancel,
					// through DealerDialogListener codes 3 and 2, and can't be dismissed by
					// tapping outside.
					if (cadRdc.isAllReceived()) {
						documentsOutstandingMessage = "Documents upload complete - All documents received";
						Intent intent = new Intent(this, DashboardActivity.class);
						AlertDialog.Builder builder4 = new AlertDialog.Builder(this);
						builder4.setCancelable(false);
						builder4.setMessage(documentsOutstandingMessage).setCancelable(true)
								.setPositiveButton("Ok", new DialogActionListener(this, intent, 0));
						AlertDialog alert11 = builder4.create();
						alert11.show();
					} else {
						AlertDialog.Builder builder4 = new AlertDialog.Builder(this);
						builder4.setCancelable(false);
						builder4.setMessage(documentsOutstandingMessage).setCancelable(false)
								.setPositiveButton("Upload outstanding documents", new DealerDialogListener(this, 3))
								.setNegativeButton("Cancel", new DealerDialogListener(this, 2));
						AlertDialog alert11 = builder4.create();
						alert11.show();
					}
				}

			} else if (resultCode == RESULT_CANCELED) {
				// A cancelled result keeps the user on this screen. The upload button stays
				// available for another try.
				AlertDialog.Builder builder4 = new AlertDialog.Builder(this);
				builder4.setCancelable(false);
				String mess = "A problem occurred with the camera on Upload Document\nYou can retry by clicking the Upload Documents button";
				builder4.setMessage(mess)
						.setCancelable(true)
						.setNegativeButton("Ok", new DismissClickListener(5));
				AlertDialog alert11 = builder4.create();
				alert11.show();
			}
		}
	}

	public final void launchDocumentUpload() {
		// Reloads the record first so the ID number and document flags passed on match what is
		// stored now.
		loadDealerDetails();
		Intent intent = new Intent(hostActivity, UploadDocsActivityRenvivo.class);
		intent.putExtra("creatingMsisdn", app4.getMsisdn());
		intent.putExtra("agentId", "0");
		intent.putExtra("uuid", app4.getUdid());
		intent.putExtra("tokenId", app4.getSessionToken());
		intent.putExtra("requestId", "1");
		intent.putExtra("agentIdNumber", dealerDetails.getIdNumber());
		intent.putExtra("latitude", "0.0");
		intent.putExtra("longitude", "0.0");
		intent.putExtra("idReceived", dealerDetails.getDocResponse().isIdReceived());
		intent.putExtra("idFaceReceived", dealerDetails.getDocResponse().isIdFaceReceived());
		// The request code 1 is what onActivityResult checks for.
		startActivityForResult(intent, 1);
	}

	public final void loadDealerDetails() {
		dealerDetails = app4.getDefaultApi().getDealerDetails(app4.getMsisdn());
		// A blank stored ID number means the dealer isn't registered yet.
		hasDealerDetails = !dealerDetails.getIdNumber().equals("");
	}

	/**
	 * Field initializers run when the activity is constructed, before onCreate, so both watchers
	 * exist when onCreate attaches them. The integer tells the birth-date watcher apart from the
	 * passport-expiry one.
	 */
	public final DealerDateWatcher dobWatcher = new DealerDateWatcher(this, 0);

	public final DealerDateWatcher passportExpiryWatcher = new DealerDateWatcher(this, 1);
}
