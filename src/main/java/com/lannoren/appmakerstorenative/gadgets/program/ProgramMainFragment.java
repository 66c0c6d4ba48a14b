/*
 * Entry screen of the program gadget: it reads from the gadget settings whether programs are
 * protected with a code, loads the program list and opens ProgramDetailsFragment for the chosen
 * program. A program is chosen by tapping a list row, by sending an access code that the server
 * resolves to a program, or automatically when the list holds exactly one program. PROGRAM_ARG is
 * the Bundle key under which the chosen program is passed to ProgramDetailsFragment.
 */
package com.lannoren.appmakerstorenative.gadgets.program;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.entity.program.Program;
import com.lannoren.appmakerstorenative.data.network.ErrorRequestListener;
import com.lannoren.appmakerstorenative.data.network.RequestListener;
import com.lannoren.appmakerstorenative.data.network.request.ProgramDetailsByCodeRequest;
import com.lannoren.appmakerstorenative.data.network.request.ProgramListRequest;
import com.lannoren.appmakerstorenative.data.realm.GadgetSettings;
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment;
import com.lannoren.appmakerstorenative.utils.KeyboardUtil;
import com.lannoren.appmakerstorenative.utils.Toaster;

public class ProgramMainFragment extends BaseRealmGadgetFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Bundle keys; PROGRAM_ARG is written in openProgramDetailsFragment and read by
     * ProgramDetailsFragment.onCreate.
     */
    public static final String PROGRAM_ARG = "program_arg";
    public static final String PROGRAM_PARTICIPATION_ARG = "program_participation_arg";
    public static final String PROGRAM_PARTICIPATION_ID_ARG = "program_participation_id_arg";
    public static final String PROGRAM_STEP_ARG = "program_step_arg";
    public static final String PROGRAM_FORM_RESULT_ARG = "program_form_result_arg";

    private EditText etCode;
    private Button btnSendCode;
    private ListView lvPrograms;
    private TextView tvAddCodeMessage;

    private ProgramsAdapter programsAdapter;
    /**
     * Stays false when the gadget has no settings. It decides whether the code entry container is
     * shown and is passed to the list request.
     */
    private boolean isProtectedWithCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read in onCreate because onCreateView uses the flag to show the code entry container.
        readGadgetSettings();
    }

    private void readGadgetSettings() {
        GadgetSettings settings = getGadgetSettings();
        if (settings != null) {
            isProtectedWithCode = settings.isProtectedWithCode();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gadget_program, container, false);
        etCode = (EditText) view.findViewById(R.id.etCode);
        btnSendCode = (Button) view.findViewById(R.id.btnSendCode);
        lvPrograms = (ListView) view.findViewById(R.id.lvPrograms);
        tvAddCodeMessage = (TextView) view.findViewById(R.id.tvAddCodeMessage);

        btnSendCode.setOnClickListener(this);
        programsAdapter = new ProgramsAdapter(getActivity());
        lvPrograms.setAdapter(programsAdapter);
        lvPrograms.setOnItemClickListener(this);

        // The code entry container is made visible only for code-protected gadgets.
        if (isProtectedWithCode) {
            view.findViewById(R.id.llContainer).setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The program list is requested each time the activity is created for this fragment.
        initRootSubgadgets();
        setDefaultTitle();
        fetchProgramsList();
    }

    private void fetchProgramsList() {
        startProgress();
        getSpiceManager().execute(new ProgramListRequest(getGadgetId(), isProtectedWithCode),
                new RequestListener<Program.ProgramsList>() {
                    @Override
                    public void onRequestFailure(Throwable error) {
                        stopProgress(false);
                        Toaster.showError(getActivity(), R.string.error_request_error);
                    }

                    @Override
                    public void onRequestSuccess(Program.ProgramsList programs) {
                        stopProgress(false);
                        // A single program opens its details directly, passing false for the
                        // back-stack flag, whereas taps and codes pass true.
                        if (programs != null && programs.size() == 1) {
                            openProgramDetailsFragment(programs.get(0), false);
                        } else {
                            setListData(programs);
                        }
                    }
                });
    }

    private void setListData(Program.ProgramsList programs) {
        // A null or empty list only shows the add-code message and leaves any earlier adapter data
        // in place.
        if (programs == null || programs.size() == 0) {
            tvAddCodeMessage.setVisibility(View.VISIBLE);
        } else {
            programsAdapter.setData(programs);
            tvAddCodeMessage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btnSendCode) {
            sendCode();
        }
    }

    /**
     * An empty code is ignored: no request, no progress and no toast.
     */
    private void sendCode() {
        String code = etCode.getText().toString();

        if (!code.isEmpty()) {
            startProgress();
            KeyboardUtil.hide(etCode);
            getSpiceManager().execute(new ProgramDetailsByCodeRequest(getGadgetId(), code),
                    new ErrorRequestListener<Program>() {
                        @Override
                        public void onRequestFailure(int statusCode, ErrorResponse errorResponse) {
                            stopProgress(false);
                            if (errorResponse != null && errorResponse.error != null) {
                                Toaster.showError(getActivity(), errorResponse.error.message);
                            }
                        }

                        @Override
                        public void onRequestSuccess(Program program) {
                            stopProgress(false);
                            openProgramDetailsFragment(program, true);
                        }

                        @Override
                        public void onNoNetwork() {
                            stopProgress(false);
                        }
                    });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The tapped row's program comes from the adapter at the same position.
        Program program = programsAdapter.getItem(position);
        openProgramDetailsFragment(program, true);
    }

    /**
     * The program is written into this fragment's own arguments Bundle, and that same Bundle
     * object becomes the details fragment's arguments, so the other entries it holds are passed
     * along too. The program's subgadget ids go to openChildFragment.
     */
    private void openProgramDetailsFragment(Program program, boolean addToBackStack) {
        Bundle bundle = getArguments();
        bundle.putParcelable(PROGRAM_ARG, program);

        ProgramDetailsFragment programDetailsFragment = new ProgramDetailsFragment();
        programDetailsFragment.setArguments(bundle);

        openChildFragment(programDetailsFragment, addToBackStack, program.subgadgetIds);
    }
}
