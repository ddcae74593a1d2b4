/*
 * Shows a list of drugs whose source is picked by a list-type extra in the launching intent: by
 * company, by active ingredient, keyword search, recent drugs, a given set of ids, or a fuzzy
 * smart search. onCreate either loads the list through getResult or restores it from the saved
 * state. Both paths end by putting a DrugAdapter on the ListView or, when the list is null or
 * empty, writing a no-results message. The smart search runs in GetDrugsWithSimilarNameAsync,
 * which scores every drug against the keyword off the UI thread, drives the shared progressDialog
 * through three phases and hands its list to bindResult. onDestroy cancels that task and dismisses
 * the dialog.
 */
package welvivex.apps.KSADrugsFree.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import welvivex.apps.KSADrugsFree.R;
import welvivex.apps.KSADrugsFree.adapters.DrugAdapter;
import welvivex.apps.KSADrugsFree.entities.Drug;
import welvivex.apps.KSADrugsFree.managers.DataManager;
import welvivex.apps.KSADrugsFree.managers.SmartSearchHelper;

import java.util.ArrayList;
import java.util.List;

import yogurt.apps.utils.RTLHelper;

public class DrugList extends MasterActivity implements MasterInterface {

    ListView lvDrugs;
    TextView txtScreenSummary;
    private ProgressDialog progressDialog;
    private GetDrugsWithSimilarNameAsync smartSearchTask;


    /**
     * The list currently shown. Null means nothing was loaded, which getResult and bindResult
     * treat like an empty list. It is also what onSaveInstanceState stores, so a recreated screen
     * skips the database and the smart search.
     */
    List<Drug> result = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_drug_list);
            // initViews must run before setFonts and handleRTL, because both use the
            // txtScreenSummary it looks up.
            initViews();
            setFonts();

            if (onArabic()) {
                handleRTL();
            }
            super.setScreenTitle(getString(R.string.products));

            // A saved list is rebound as it is. Otherwise the list is loaded again, which for
            // smart search means starting the whole task again.
            if (savedInstanceState == null || !savedInstanceState.containsKey(Constants.STATE_RESULT))
                getResult();
            else {
                result = savedInstanceState.getParcelableArrayList(Constants.STATE_RESULT);
                bindResult();
            }


            loadBottomBannerAd();
        } catch (Exception e) {
            super.handleExcepion(e);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The cast needs result to be an ArrayList at runtime. A null result saves nothing, so the
        // recreated screen loads from scratch.
        if (result != null)
            outState.putParcelableArrayList(Constants.STATE_RESULT, (ArrayList) result);


    }

    @Override
    protected void onDestroy() {
        // Cancelling makes onProgressUpdate return early, and by AsyncTask's rules onPostExecute
        // is not called after a cancel, so a finished task does not bind into a destroyed screen.
        if (smartSearchTask != null)
            smartSearchTask.cancel(true);
        if (progressDialog != null)
            progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    public void initViews() {
        super.initViews();
        lvDrugs = (ListView) findViewById(R.id.lvDrugs);
        if (lvDrugs != null)
            lvDrugs.setOnItemClickListener(this.onlvDrugsListItemClickListener);
        txtScreenSummary = (TextView) findViewById(R.id.txtScreenSummary);

    }

    @Override
    public void setFonts() {
        super.setFonts();
        txtScreenSummary.setTypeface(typefaceRegular);

    }

    AdapterView.OnItemClickListener onlvDrugsListItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            try {
                Intent intent = new Intent(DrugList.this, DrugDetails.class);
                // The extra carries the id as a String, so an id of 42 is sent as "42".
                String id_to_send = String.valueOf(((Drug) parent.getItemAtPosition(position)).getId());
                intent.putExtra(Constants.INTENT_DRUG_ID, id_to_send);
                startActivity(intent);
            } catch (Exception e) {
                handleExcepion(e);
            }

        }
    };

    private void getResult() {
        DataManager dataManager = new DataManager(this);

        // The extras and the list type must be present. A missing one throws here, and the
        // exception reaches the catch in onCreate.
        String listType = getIntent().getExtras().getString(Constants.INTENT_DRUG_LIST_TYPE);

        if (listType.equals(Constants.INTENT_DRUG_LIST_TYPE_COMPANY)) {
            String companyId = getIntent().getExtras().getString(Constants.INTENT_COMPANY);
            // A missing or blank id skips the query and leaves result null, which ends in the
            // no-results text.
            if (companyId != null && companyId.trim().length() > 0)
                try {
                    result = dataManager.getDrugsByCompany(companyId);
                } catch (Exception ex) {

                    // A failed query only prints its message and leaves result null, so the screen
                    // shows no results instead of failing.
                    System.out.println(ex.getMessage());

                }
        } else if (listType.equals(Constants.INTENT_DRUG_LIST_TYPE_AI)) {
            String aiId = getIntent().getExtras().getString(Constants.INTENT_AI_ID);
            if (aiId != null && aiId.trim().length() > 0)
                try {
                    result = dataManager.getDrugsByAI(aiId);
                } catch (Exception ex) {
                    System.out.println(ex.getMessage());

                }
        } else if (listType.equals(Constants.INTENT_DRUG_LIST_TYPE_SEARCH)) {
            String keyword = getIntent().getExtras().getString(Constants.INTENT_KEYWORD);
            if (keyword != null && keyword.trim().length() > 0)
                try {
                    result = dataManager.searchDrugs(keyword);
                } catch (Exception ex) {
                    System.out.println(ex.getMessage());

                }
        } else if (listType.equals(Constants.INTENT_DRUG_LIST_TYPE_SMART_SEARCH)) {
            String keyword = getIntent().getExtras().getString(Constants.INTENT_KEYWORD);
            if (keyword != null && keyword.trim().length() > 0)
                try {
                    smartSearchTask = new GetDrugsWithSimilarNameAsync();
                    smartSearchTask.execute(keyword);
                    // Returns before the binding below, because the task binds its own list in
                    // onPostExecute. If starting the task throws, control falls through with
                    // result null and the no-results text is shown.
                    return;
                } catch (Exception ex) {
                    System.out.println(ex.getMessage());

                }
        } else if (listType.equals(Constants.INTENT_DRUG_LIST_TYPE_RECENT)) {

            try {
                result = dataManager.getRecentDrugs();
            } catch (Exception ex) {
                System.out.println(ex.getMessage());

            }
        } else if (listType.equals(Constants.INTENT_DRUG_LIST_TYPE_SIMILAR)) {

            // Unlike the other branches, this one has no blank check, so the ids string goes to
            // the DataManager unchanged.
            String similarsIds = getIntent().getExtras().getString(Constants.SIMILAR_DRUG_IDS);
            try {
                result = dataManager.getDrugsWithIds(similarsIds);
            } catch (Exception ex) {
                System.out.println(ex.getMessage());

            }
        }
        // Same binding as bindResult. An empty list still gets an adapter, so the list is cleared
        // and the summary is set as well.
        if (result != null) {
            //Populate result in listview using DrugAdapter
            DrugAdapter adapter = new DrugAdapter(this, result);
            lvDrugs.setAdapter(adapter);

            if (result.size() == 0)
                informNoResult();
        } else
            informNoResult();
    }

    public void bindResult() {
        if (result != null) {
            //Populate result in listview using DrugAdapter
            DrugAdapter adapter = new DrugAdapter(this, result);
            lvDrugs.setAdapter(adapter);

            if (result.size() == 0)
                informNoResult();
        } else
            informNoResult();
    }

    public void informNoResult() {
        txtScreenSummary.setText(getString(R.string.no_results_to_display));
    }

    @Override
    public void handleRTL() {
        RTLHelper.maketxtRTL(txtScreenSummary);
    }

    /**
     * Reports its phases as publishProgress(phase, index): 0 once all drugs are loaded, 1 for each
     * scored drug with its index, and 2 before the best matches are picked. The fields i, allDrugs
     * and cleanDrugName are written in doInBackground, and allDrugs is also read on the UI thread
     * for the bar's maximum.
     */
    public class GetDrugsWithSimilarNameAsync extends AsyncTask<String, Integer, List<Drug>> {
        int i;
        List<Drug> allDrugs;
        String cleanDrugName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is not cancelable, so the user cannot close it mid-load. It is kept in
            // the activity field so that later phases and onDestroy can dismiss it.
            progressDialog = new ProgressDialog(DrugList.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.getting_all_available_items_));
            progressDialog.show();

        }

        @Override
        protected List<Drug> doInBackground(String... params) {
            List<Drug> results = null;
            try {
                DataManager dataManager = new DataManager(DrugList.this);
                //Get All Drugs
                allDrugs = dataManager.getAllDrugs();
                // Published only after allDrugs is assigned, because handling phase 0 reads its
                // size.
                this.publishProgress(0, 0);
                SmartSearchHelper smartSearchHelper = new SmartSearchHelper();

                for (i = 0; i < allDrugs.size(); i++) {
                    cleanDrugName = smartSearchHelper.cleanDrugName(allDrugs.get(i).getName());
                    // The score is stored on each Drug object itself. It compares the raw keyword
                    // with the cleaned drug name.
                    allDrugs.get(i).setSimilarity(smartSearchHelper.fuzzyCompareStrings(params[0], cleanDrugName));
                    this.publishProgress(1, i);
                }

                this.publishProgress(2, 0);
                // Passes the count 10 with the fully scored list and takes what the helper returns
                // as the result.
                results = smartSearchHelper.getMostSimilarDrugs(10, allDrugs);

            } catch (Exception e) {
                // Any failure yields null, which bindResult shows as no results.
                results = null;
                e.printStackTrace();
            }
            return results;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (isCancelled())
                return;

            // Phase 0 swaps the spinner for a horizontal bar sized to the drug count, and
            // setProgressNumberFormat(null) hides the count text. With 500 drugs the maximum is
            // 500, and phase 1 sets progress from 0 up to 499.
            if (values[0] == 0) {
                progressDialog.dismiss();
                progressDialog = new ProgressDialog(DrugList.this);
                progressDialog.setCancelable(false);
                progressDialog.setProgressNumberFormat(null);
                progressDialog.setMessage(getString(R.string.checking_similarities_));
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setMax(allDrugs.size());
                progressDialog.show();
            } else if (values[0] == 1) {
                progressDialog.setProgress(values[1]);
            } else if (values[0] == 2) {
                // Phase 2 replaces the bar with a plain spinner while the top matches are chosen.
                progressDialog.dismiss();
                progressDialog = new ProgressDialog(DrugList.this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.choosing_most_similar_items_));
                progressDialog.show();
            }

        }

        @Override
        protected void onPostExecute(List<Drug> result) {
            // The parameter shadows the activity's result field, so the field is assigned through
            // DrugList.this before bindResult reads it.
            progressDialog.dismiss();
            DrugList.this.result = result;
            DrugList.this.bindResult();
        }
    }
}
