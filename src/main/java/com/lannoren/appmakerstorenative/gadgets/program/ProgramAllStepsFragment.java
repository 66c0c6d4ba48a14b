/*
 * Lists the steps of a program for one participation and lets the user open a step or send the
 * results of chosen steps by email. Once the view is created it loads the participation, then
 * fills the steps adapter with the program's steps and the participation's form results. Tapping a
 * step opens it in a new fragment on the back stack, and the share menu item turns the step
 * checkboxes and the send panel on or off together. The send button issues one request per checked
 * step and target, and a shared counter keeps the progress indicator up until all of them have
 * answered.
 */
package com.lannoren.appmakerstorenative.gadgets.program;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.entity.program.Participation;
import com.lannoren.appmakerstorenative.data.entity.program.Program;
import com.lannoren.appmakerstorenative.data.entity.program.Step;
import com.lannoren.appmakerstorenative.data.network.ErrorRequestListener;
import com.lannoren.appmakerstorenative.data.network.RequestListener;
import com.lannoren.appmakerstorenative.data.network.request.ProgramParticipationRequest;
import com.lannoren.appmakerstorenative.data.network.request.ProgramSendFormResultsToUserRequest;
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment;
import com.lannoren.appmakerstorenative.utils.Toaster;
import com.rengwuxian.materialedittext.MaterialEditText;

public class ProgramAllStepsFragment extends BaseRealmGadgetFragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private Program mProgramDetails;

    private ListView lvSteps;
    private ProgramStepsAdapter mStepsAdapter;
    private CheckBox chbSendResults;
    private MaterialEditText etSendEmail;
    private Button btnSendOnEmail;
    private FrameLayout flSendResultsContainer;
    private long participationId;
    private Participation mParticipation;

    /**
     * Number of send requests still pending; the progress indicator closes when it drops back to
     * zero or below.
     */
    private int sentResults = 0;

    /**
     * Writes the program and participation id into the given bundle itself, so the caller's bundle
     * is changed and then reused as the fragment's arguments.
     */
    public static ProgramAllStepsFragment newInstance(Bundle bundle, long participationId, Program programDetails){
        bundle.putParcelable(ProgramMainFragment.PROGRAM_ARG, programDetails);
        bundle.putLong(ProgramMainFragment.PROGRAM_PARTICIPATION_ID_ARG, participationId);
        ProgramAllStepsFragment fragment = new ProgramAllStepsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mProgramDetails = getArguments().getParcelable(ProgramMainFragment.PROGRAM_ARG);
        // Both values are read back from the arguments, so they survive recreation of the
        // fragment.
        participationId = getArguments().getLong(ProgramMainFragment.PROGRAM_PARTICIPATION_ID_ARG);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_gadget_program_show_steps, container, false);

        flSendResultsContainer = (FrameLayout)contentView.findViewById(R.id.flContainer);
        lvSteps = (ListView)contentView.findViewById(R.id.lvSteps);
        mStepsAdapter = new ProgramStepsAdapter(getActivity());
        lvSteps.setAdapter(mStepsAdapter);
        lvSteps.setOnItemClickListener(this);

        chbSendResults = (CheckBox)contentView.findViewById(R.id.chbSendResults);
        etSendEmail = (MaterialEditText)contentView.findViewById(R.id.etSendEmail);
        btnSendOnEmail = (Button)contentView.findViewById(R.id.btnSendOnEmail);
        btnSendOnEmail.setOnClickListener(this);

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs each time the view is created, including on return from a step on the back stack,
        // so steps and results are loaded again then.
        fetchParticipation();
    }

    private void fetchParticipation(){
        startProgress();
        getSpiceManager().execute(new ProgramParticipationRequest(getActivity(), getGadgetId(), participationId), new RequestListener<Participation>() {
            @Override
            public void onRequestFailure(Throwable spiceException) {
                // On failure mParticipation stays null, so opening a step gets no participation;
                // sending uses the participation id from the arguments.
                stopProgress(false);

                // no participation data, so show the steps without form results
                mStepsAdapter.setData(mProgramDetails.steps, null);
            }

            @Override
            public void onRequestSuccess(Participation participation) {
                stopProgress(false);
                mParticipation = participation;
                mStepsAdapter.setData(mProgramDetails.steps, participation.formResults);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Step step = mStepsAdapter.getItem(position);
        ProgramStepFragment fragment = ProgramStepFragment.newInstance(
                getArguments(), step, mParticipation);
        getFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btnSendOnEmail) {
            processSendForm();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.program_all_steps, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_item_share) {
            switchSendResultVisibility();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void switchSendResultVisibility() {
        mStepsAdapter.setHideCheckboxes(!mStepsAdapter.isHideCheckboxes());
        // Forces the visible rows to redraw so their checkboxes appear or disappear at once.
        lvSteps.invalidateViews();
        if(mStepsAdapter.isHideCheckboxes()) {
            flSendResultsContainer.setVisibility(View.GONE);
        } else {
            flSendResultsContainer.setVisibility(View.VISIBLE);
        }
    }

    private void processSendForm(){
        // Reset per press; requests still running from an earlier press can then drive it below
        // zero, which also ends the progress.
        sentResults = 0;
        // For each checked step, a request with no email is sent when chbSendResults is ticked,
        // and another with the typed address when one is entered. For example, two checked steps
        // with both targets give four requests and raise the counter to 4.
        if(mStepsAdapter.getCount() > 0) {
            for(int i = 0; i < mStepsAdapter.getCount(); i++) {
                Step step = mStepsAdapter.getItem(i);
                if(step.checked) {
                    if(chbSendResults.isChecked()){
                        sendFormResultsToUser(null, step.id);
                    }
                    // Read again for each step, but the same address applies to every checked
                    // step.
                    String userMail = etSendEmail.getText().toString();
                    if(!TextUtils.isEmpty(userMail)) {
                        sendFormResultsToUser(userMail, step.id);
                    }
                }
            }
        }
    }

    private void checkLoadingDialogState(){
        // Called once from each outcome callback, so each started request lowers the count exactly
        // once.
        sentResults--;
        if(sentResults <= 0){
            stopProgress(false);
        }
    }

    private void sendFormResultsToUser(String userEmail, long stepId){
        // Raised for every request, and the checkLoadingDialogState call in whichever callback
        // fires brings it back down.
        startProgress();
        sentResults++;
        getSpiceManager().execute(new ProgramSendFormResultsToUserRequest(getActivity(), getGadgetId(), participationId, stepId, userEmail), new ErrorRequestListener<Void>() {
            @Override
            public void onRequestFailure(int statusCode, ErrorResponse errorResponse) {
                checkLoadingDialogState();
                // A failure still ends this request's share of the progress. A message appears
                // only when the server returned an error body with an error.
                if(errorResponse != null && errorResponse.error != null){
                    Toaster.showError(getActivity(), errorResponse.error.message);
                }
            }

            @Override
            public void onRequestSuccess(Void aVoid) {
                checkLoadingDialogState();

            }

            @Override
            public void onNoNetwork() {
                // With no network the request counts as finished, so the progress does not stay
                // open, but no message is shown.
                checkLoadingDialogState();
            }
        });
    }
}
