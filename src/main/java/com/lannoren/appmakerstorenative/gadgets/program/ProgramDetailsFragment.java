/*
 * Shows one program picked on the main program screen and lets the user start it, step through it
 * or finish it. The program passed in the arguments fills the title, description and image at
 * once. Two requests then run in parallel: one for the program details (steps and attached
 * gadget), and one for the user's participation, looked up by id or found through the user's
 * program list. Each success sets a flag, and only when both are set does checkIfLoaded show the
 * button and derive a ProgramState from the participation. The button then acts on that state, and
 * a Handler reruns the state logic when a waiting time ends.
 */
package com.lannoren.appmakerstorenative.gadgets.program;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.entity.program.AccessCode;
import com.lannoren.appmakerstorenative.data.entity.program.Contact;
import com.lannoren.appmakerstorenative.data.entity.program.Participation;
import com.lannoren.appmakerstorenative.data.entity.program.Program;
import com.lannoren.appmakerstorenative.data.entity.program.Step;
import com.lannoren.appmakerstorenative.data.network.ErrorRequestListener;
import com.lannoren.appmakerstorenative.data.network.RequestListener;
import com.lannoren.appmakerstorenative.data.network.request.ProgramDetailsRequest;
import com.lannoren.appmakerstorenative.data.network.request.ProgramListRequest;
import com.lannoren.appmakerstorenative.data.network.request.ProgramNextStepRequest;
import com.lannoren.appmakerstorenative.data.network.request.ProgramParticipationRequest;
import com.lannoren.appmakerstorenative.data.realm.Photo;
import com.lannoren.appmakerstorenative.data.realm.RealmGadget;
import com.lannoren.appmakerstorenative.fragments.OnGadgetFragmentInteractionListener;
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment;
import com.lannoren.appmakerstorenative.utils.IntentUtils;
import com.lannoren.appmakerstorenative.utils.Toaster;
import com.lannoren.appmakerstorenative.view.CustomWebView;
import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ProgramDetailsFragment extends BaseRealmGadgetFragment implements View.OnClickListener {

    private TextView tvTitle;
    private TextView tvSubtitle;
    private CustomWebView cstvDescription;
    private CustomWebView cstvDescription2;
    private Button btnNextStep;
    private ImageView ivIcon;
    private ImageView ivIcon2;
    private TextView tvNextStepAvailable;
    private ProgressBar pbBottom;
    private RecyclerView rvContacts;
    /**
     * Wraps the tvClock view; started in onResume and stopped in onStop.
     */
    private Clock mClock;

    /**
     * Program taken from the arguments; fetchUserProgramsList may swap it for the matching list
     * entry so that its participationId can be used.
     */
    private Program mBundleProgram;
    /**
     * Set only by the details request and null until it succeeds; the step list and
     * attachedGadgetId are read from here.
     */
    private Program mProgramDetails;
    /**
     * Stays null when the user has no participation, which leads processParticipationData to
     * NOT_STARTED.
     */
    private Participation mParticipation;
    /**
     * Null until processParticipationData first runs; nextStep switches on it.
     */
    private ProgramState mProgramState;
    /**
     * Both flags are set only on success paths and are reset in onActivityCreated, so
     * checkIfLoaded acts only after both answers of the current load.
     */
    private boolean isProgramParticipationLoaded;
    private boolean isProgramDetailsLoaded;

    /**
     * Maps a contact's itemType to an intent; any itemType other than phone, email or link is
     * ignored.
     */
    private ContactsAdapter.OnItemClickListener onItemClickListener = new ContactsAdapter.OnItemClickListener() {
        @Override
        public void onItemClicked(Contact contact) {
            String value = contact.value;
            switch (contact.itemType) {
                case "phone":
                    IntentUtils.callPhone(getActivity(), value);
                    break;
                case "email":
                    IntentUtils.sendEmail(getActivity(), value);
                    break;
                case "link":
                    IntentUtils.openLink(getActivity(), value);
                    break;
            }
        }
    };

    /**
     * Posts the recheck that flips the button from the current step's title to the next-step label
     * once the waiting time is over; the pending run is removed in onDestroy.
     */
    private Handler nextStepAvailabilityHandler = new Handler();
    private Runnable nextStepAvailabilityRunnable = new Runnable() {
        @Override
        public void run() {
            processParticipationData();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // Read in onCreate because setViews, called from onCreateView, needs it; the arguments
        // must hold a Program under PROGRAM_ARG.
        mBundleProgram = getArguments().getParcelable(ProgramMainFragment.PROGRAM_ARG);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gadget_program_details, container, false);
        mClock = new Clock((TextView) view.findViewById(R.id.tvClock));
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvSubtitle = (TextView) view.findViewById(R.id.tvSubtitle);
        cstvDescription = (CustomWebView) view.findViewById(R.id.cstvDescription);
        cstvDescription2 = (CustomWebView) view.findViewById(R.id.cstvDescription2);
        btnNextStep = (Button) view.findViewById(R.id.btnNextStep);
        ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
        ivIcon2 = (ImageView) view.findViewById(R.id.ivIcon2);
        tvNextStepAvailable = (TextView) view.findViewById(R.id.tvNextStepAvailableTime);
        pbBottom = (ProgressBar) view.findViewById(R.id.pbBottom);
        rvContacts = (RecyclerView) view.findViewById(R.id.rvContacts);

        btnNextStep.setOnClickListener(this);

        // Uses only the bundled program, so the title and description appear before any network
        // answer.
        setViews();

        return view;
    }

    /**
     * An empty description hides the second web view, and the image loads only when the photo has
     * an original URL.
     */
    private void setViews() {
        tvTitle.setText(mBundleProgram.title);
        if (TextUtils.isEmpty(mBundleProgram.description)) {
            cstvDescription2.setVisibility(View.GONE);
        } else {
            cstvDescription2.loadData(mBundleProgram.description);
        }

        Photo photo = mBundleProgram.photo;
        if (photo != null && photo.getOriginal() != null) {
            Glide.with(this).load(photo.getOriginal()).into(ivIcon2);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // load details to read the steps; the button waits for both answers again
        isProgramDetailsLoaded = false;
        isProgramParticipationLoaded = false;
        fetchProgramDetails();

        // if we have user participation id - load exact steps, else go through user programs list
        if (mBundleProgram.participationId == null) {
            fetchUserProgramsList();
        } else {
            fetchParticipation();
        }
    }

    /**
     * The details success feeds checkIfLoaded, and on failure a toast appears only when the error
     * body carries a message.
     */
    private void fetchProgramDetails() {
        getSpiceManager().execute(new ProgramDetailsRequest(getGadgetId(), mBundleProgram.id, null),
                new ErrorRequestListener<Program>() {
                    @Override
                    public void onRequestFailure(int statusCode, ErrorResponse errorResponse) {
                        // The button needs the details, so the participation's spinner ends here.
                        pbBottom.setVisibility(View.GONE);
                        if (errorResponse != null && errorResponse.error != null) {
                            Toaster.showError(getActivity(), errorResponse.error.message);
                        }
                    }

                    @Override
                    public void onRequestSuccess(Program program) {
                        mProgramDetails = program;
                        isProgramDetailsLoaded = true;
                        checkIfLoaded();
                    }

                    // With no network the details never load, so the spinner is hidden and the
                    // button stays hidden.
                    @Override
                    public void onNoNetwork() {
                        pbBottom.setVisibility(View.GONE);
                        stopProgress(false);
                    }
                });
    }

    /**
     * Used when the bundled program has no participationId: the user's programs are searched for
     * the same id, and a match supplies the participation to fetch.
     */
    private void fetchUserProgramsList() {
        pbBottom.setVisibility(View.VISIBLE);
        getSpiceManager().execute(new ProgramListRequest(getGadgetId(), true),
                new RequestListener<Program.ProgramsList>() {
                    @Override
                    public void onRequestFailure(Throwable error) {
                        // The participation flag stays false on failure, so the next-step button
                        // is never shown.
                        pbBottom.setVisibility(View.GONE);
                    }

                    @Override
                    public void onRequestSuccess(Program.ProgramsList programs) {
                        if (programs != null && !programs.isEmpty()) {
                            for (Program program : programs) {
                                if (mBundleProgram.id == program.id) {
                                    mBundleProgram = program;
                                    fetchParticipation();
                                    return;
                                }
                            }
                        }
                        // the user has no participation in this program
                        isProgramParticipationLoaded = true;
                        checkIfLoaded();
                    }
                });
    }

    /**
     * Uses mBundleProgram.participationId, which comes either from the arguments or from the
     * matched list entry.
     */
    private void fetchParticipation() {
        pbBottom.setVisibility(View.VISIBLE);
        getSpiceManager().execute(new ProgramParticipationRequest(getActivity(), getGadgetId(), mBundleProgram.participationId),
                new RequestListener<Participation>() {
                    @Override
                    public void onRequestFailure(Throwable error) {
                        pbBottom.setVisibility(View.GONE);
                    }

                    @Override
                    public void onRequestSuccess(Participation participation) {
                        mParticipation = participation;
                        isProgramParticipationLoaded = true;
                        checkIfLoaded();
                    }
                });
    }

    /**
     * Called by both success paths, so whichever answer arrives second runs it. For example, if
     * the details arrive first only their flag is set, and the later participation answer finds
     * both flags true.
     */
    private void checkIfLoaded() {
        if (isProgramParticipationLoaded && isProgramDetailsLoaded) {
            pbBottom.setVisibility(View.GONE);
            btnNextStep.setVisibility(View.VISIBLE);

            processParticipationData();
        }
    }

    /**
     * Derives the screen and mProgramState from mParticipation. The isAdded check is needed
     * because network callbacks and the delayed Handler run can arrive after the fragment is
     * detached.
     */
    private void processParticipationData() {
        if (isAdded()) {
            // Access-code data (subtitle, description, icon, contacts) is shown only when the
            // participation carries an access code.
            if (mParticipation != null && mParticipation.accessCode != null) {
                AccessCode accessCode = mParticipation.accessCode;
                tvSubtitle.setText(accessCode.title);
                if (!TextUtils.isEmpty(accessCode.description)) {
                    cstvDescription.loadData(accessCode.description);
                } else {
                    cstvDescription.setVisibility(View.GONE);
                }
                Photo photo = accessCode.photo;
                if (photo != null) {
                    if (!TextUtils.isEmpty(photo.getOriginal())) {
                        Glide.with(this).load(photo.getOriginal()).into(ivIcon);
                    }
                }
                // The contacts list is built only when there are contacts, so an empty list leaves
                // the RecyclerView without an adapter.
                if (accessCode.contacts != null && !accessCode.contacts.isEmpty()) {
                    ContactsAdapter adapter = new ContactsAdapter(getActivity());
                    rvContacts.setLayoutManager(new LinearLayoutManager(getActivity()));
                    adapter.setData(accessCode.contacts);
                    adapter.setOnItemClickListener(onItemClickListener);
                    rvContacts.setAdapter(adapter);
                }
            }

            // Hidden before the state is recomputed, and shown again only in the waiting branch
            // below.
            tvNextStepAvailable.setVisibility(View.GONE);
            if (mParticipation != null && mParticipation.currentStep != null) {
                // Finished needs every step completed and a finish time. For example, 5 of 5
                // completed with finishedAt set gives FINISHED, but 5 of 5 without finishedAt
                // falls through to the time checks.
                if (mParticipation.stepsCount == mParticipation.stepsCompleted && mParticipation.finishedAt != null) {
                    mProgramState = ProgramState.FINISHED;
                    btnNextStep.setText(R.string.program_is_finished);

                    showNewGadgetDialog();
                } else if (mParticipation.nextStepAvailableSinceTime == null) {
                    mProgramState = ProgramState.IN_PROGRESS;
                    btnNextStep.setText(mParticipation.currentStep.title);
                } else {
                    long nextStepTimeStamp = mParticipation.nextStepAvailableSinceTime * 1000L; // get as a second and transfer to milliseconds

                    long currentTimeStamp = System.currentTimeMillis();
                    // For example, nextStepAvailableSinceTime 1000 becomes 1,000,000 ms. If it is
                    // now 400,000 ms, the state stays IN_PROGRESS and a rerun is posted 600,000 ms
                    // later.
                    if (currentTimeStamp < nextStepTimeStamp) {
                        mProgramState = ProgramState.IN_PROGRESS;
                        btnNextStep.setText(mParticipation.currentStep.title);

                        // The availability text and the delayed rerun are used only for programs
                        // with more than one step.
                        if (mParticipation.stepsCount > 1) {
                            String timeText = new SimpleDateFormat("dd MMMM yyyy HH:mm", Locale.getDefault())
                                    .format(new Date(nextStepTimeStamp));
                            tvNextStepAvailable.setText(String.format(getString(R.string.program_next_step_available),
                                    timeText));
                            tvNextStepAvailable.setVisibility(View.VISIBLE);

                            // update text in time when next step become available
                            nextStepAvailabilityHandler.postDelayed(nextStepAvailabilityRunnable,
                                    nextStepTimeStamp - currentTimeStamp);
                        }
                    } else {
                        // The waiting time has passed. If completing the pending step ends the
                        // program (for example 4 of 5 done, 4 + 1 == 5), the button reads finish,
                        // otherwise go to next step.
                        mProgramState = ProgramState.NEXT_STEP_AVAILABLE;
                        if (mParticipation.stepsCount == mParticipation.stepsCompleted + 1) {
                            btnNextStep.setText(R.string.program_finish);
                        } else {
                            btnNextStep.setText(R.string.program_go_to_next_step);
                        }
                    }
                }
            } else {
                // Reached when there is no participation or no current step.
                mProgramState = ProgramState.NOT_STARTED;
                btnNextStep.setText(R.string.program_start);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.program_details_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The steps item opens the steps screen and still hands the item to super, returning its
        // result.
        if (item.getItemId() == R.id.show_steps) {
            showStepsFragment();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing until the details are loaded and a participation id is known.
     */
    private void showStepsFragment() {
        if (mProgramDetails != null && mBundleProgram != null && mBundleProgram.participationId != null) {

            getFragmentManager().beginTransaction()
                    .replace(R.id.container,
                            ProgramAllStepsFragment.newInstance(getArguments(), mBundleProgram.participationId,
                                    mProgramDetails))
                    .addToBackStack(null)
                    .commit();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnNextStep) {
            nextStep();
        }
    }

    /**
     * FINISHED has no case, so tapping the button on a finished program does nothing.
     */
    private void nextStep() {
        switch (mProgramState) {
            case NOT_STARTED:
                sendNextStepRequest();
                break;
            case IN_PROGRESS:
                startEditStepFragment();
                break;
            case NEXT_STEP_AVAILABLE:
                sendNextStepRequest();
                break;
        }
    }

    /**
     * Opens the step from the loaded details whose id matches the participation's current step;
     * with no match nothing opens. It needs mParticipation, its currentStep and mProgramDetails to
     * be non-null.
     */
    private void startEditStepFragment() {
        long currentStepId = mParticipation.currentStep.id;
        for (Step step : mProgramDetails.steps) {
            if (step.id == currentStepId) {
                ProgramStepFragment programStepFragment =
                        ProgramStepFragment.newInstance(getArguments(), step, mParticipation);

                getFragmentManager().beginTransaction()
                        .replace(R.id.container, programStepFragment)
                        .addToBackStack(null)
                        .commit();
                break;
            }
        }
    }

    /**
     * Starts or advances the bundled program. On success the returned participation replaces the
     * old one and the state is recomputed first, so the FINISHED check below sees the new state.
     */
    private void sendNextStepRequest() {
        startProgress();

        getSpiceManager().execute(new ProgramNextStepRequest(getActivity(), getGadgetId(), mBundleProgram, null),
                new ErrorRequestListener<Participation>() {

                    @Override
                    public void onRequestFailure(int statusCode, ErrorResponse errorResponse) {
                        stopProgress(false);
                        if (errorResponse != null && errorResponse.error != null) {
                            Toaster.showError(getActivity(), errorResponse.error.message);
                        }
                    }

                    @Override
                    public void onRequestSuccess(Participation participation) {
                        stopProgress(false);
                        mParticipation = participation;
                        processParticipationData();

                        // After an advance that did not finish the program, the new current step
                        // opens at once.
                        if (mProgramState != ProgramState.FINISHED) {
                            startEditStepFragment();
                        }
                    }

                    @Override
                    public void onNoNetwork() {
                        stopProgress(false);
                    }
                });
    }

    /**
     * Offered only when the details name an attached gadget; continuing opens it and cancel just
     * closes the dialog.
     */
    private void showNewGadgetDialog() {
        if (mProgramDetails != null && mProgramDetails.attachedGadgetId != null) {
            new AlertDialog.Builder(getActivity())
                    .setPositiveButton(R.string.button_continue_program, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openNewGadget();
                        }
                    })
                    .setNegativeButton(R.string.cancel_program, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setMessage(R.string.program_new_gadget_available)
                    .create()
                    .show();
        }
    }

    /**
     * Looks up the attached gadget in the local Realm store by id. If it is not stored, or the
     * activity is not an OnGadgetFragmentInteractionListener, nothing happens.
     */
    private void openNewGadget() {
        long gadgetId = mProgramDetails.attachedGadgetId;
        RealmGadget realmGadget = getRealm().where(RealmGadget.class).equalTo("id", gadgetId).findFirst();
        if (realmGadget != null) {
            String gadgetKey = realmGadget.getKey();

            if (getActivity() instanceof OnGadgetFragmentInteractionListener) {
                ((OnGadgetFragmentInteractionListener) getActivity()).onNewGadgetSelected(gadgetKey, gadgetId);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        mClock.startClock();
    }

    @Override
    public void onStop() {
        super.onStop();

        mClock.stopClock();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes any pending rerun so processParticipationData is not posted again after the
        // fragment is destroyed.
        if (nextStepAvailabilityHandler != null) {
            nextStepAvailabilityHandler.removeCallbacks(nextStepAvailabilityRunnable);
        }
    }

    /**
     * NOT_STARTED and NEXT_STEP_AVAILABLE send a next-step request, IN_PROGRESS opens the current
     * step, and FINISHED does nothing.
     */
    private enum ProgramState {
        NOT_STARTED,
        IN_PROGRESS,
        NEXT_STEP_AVAILABLE,
        FINISHED
    }
}
