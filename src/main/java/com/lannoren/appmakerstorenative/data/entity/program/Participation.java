package com.lannoren.appmakerstorenative.data.entity.program;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's progress in a program: the current step (null before the start), counts, finish
 * time, when the next step opens (epoch seconds) and the saved form results.
 */
public class Participation {

    @SerializedName("id")
    public long id;
    @SerializedName("steps_count")
    public int stepsCount;
    @SerializedName("steps_completed")
    public int stepsCompleted;
    @SerializedName("finished_at")
    public String finishedAt;
    /**
     * Long rather than long, so an absent or null time stays null instead of reading as the epoch.
     */
    @SerializedName("next_step_available_since_time")
    public Long nextStepAvailableSinceTime;
    @SerializedName("current_step")
    public Step currentStep;
    @SerializedName("access_code")
    public AccessCode accessCode;
    /**
     * Null when the response carries no form_results, so check before iterating.
     */
    @SerializedName("form_results")
    public List<FormResult> formResults;

    /**
     * The participations list response: a plain array.
     */
    public static class ParticipationsList extends ArrayList<Participation> {
    }
}
