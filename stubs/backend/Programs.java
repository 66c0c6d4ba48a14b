/*
 * Part of the stand-in for the app's backend (not the real service): the program gadget. Its
 * programs, their steps and forms, and its access codes come from the gadget's object in the data
 * file; each signed-in user's participations (current step, saved answers, when the next step
 * opens) and the results emailed are kept in memory.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer.Request;
import backend.BackendServer.Response;

public class Programs {

    private static final Pattern PATH = Pattern.compile("/native/api/v17/apps/YOUR_APP_UID/gadgets/(\\d+)/program/(.+)");

    private final BackendServer server;
    /** Every user's participations, in the order they began. */
    public final List<Participation> participations = new ArrayList<>();
    /** Step results emailed: to, participation_id, step_id and the text sent. */
    public final List<JsonObject> sent = new ArrayList<>();
    /** Images sent with forms; each is served at images/{index}.jpg. */
    private final List<byte[]> images = new ArrayList<>();

    /** A user's progress in a program: current is the step's index, -1 before the start. */
    public static class Participation {
        public long id;
        JsonObject program;
        JsonObject user;
        JsonObject accessCode;
        int current = -1;
        int completed;
        /** When the current step's form was first saved (epoch seconds), or null. */
        Long savedAt;
        String finishedAt;
        public final JsonArray formResults = new JsonArray();
    }

    Programs(BackendServer server) {
        this.server = server;
    }

    Response route(Request request) {
        Matcher path = PATH.matcher(request.path);
        JsonObject gadget = path.matches() ? server.gadget(Long.parseLong(path.group(1))) : null;
        if (gadget == null || !"program".equals(gadget.get("key").getAsString())) {
            return BackendServer.error(404, "Gadget not found");
        }
        String action = request.method + " " + path.group(2);
        Matcher m;
        if ((m = Pattern.compile("GET images/(\\d+)\\.jpg").matcher(action)).matches()) {
            int index = Integer.parseInt(m.group(1));
            return index < images.size() ? new Response(200, null, images.get(index), "image/jpeg")
                    : BackendServer.error(404, "No such image");
        }
        boolean isProtected = gadget.has("settings") && gadget.getAsJsonObject("settings").has("is_protected_with_code")
                && gadget.getAsJsonObject("settings").get("is_protected_with_code").getAsBoolean();
        if (action.equals("GET datas.json")) {
            return isProtected ? BackendServer.error(403, "An access code is needed")
                    : new Response(200, gadget.getAsJsonArray("programs"));
        }
        if ((m = Pattern.compile("GET datas/(\\d+)\\.json").matcher(action)).matches()) {
            JsonObject program = program(gadget, Long.parseLong(m.group(1)));
            if (program == null) {
                return BackendServer.error(404, "Program not found");
            }
            JsonObject user = server.users.byToken(request.headers.get("x-user-token"));
            if (isProtected && codeFor(gadget, program, request.query.get("code")) == null
                    && participation(user, program) == null) {
                return BackendServer.error(403, "An access code is needed");
            }
            return new Response(200, program);
        }
        JsonObject user = server.users.byToken(request.headers.get("x-user-token"));
        if (user == null) {
            return BackendServer.error(401, "Please sign in to take part in a program");
        }
        if (action.equals("GET datas/my_list.json")) {
            JsonArray mine = new JsonArray();
            for (Participation participation : participations) {
                if (participation.user == user && program(gadget, participation.program.get("id").getAsLong()) != null) {
                    mine.add(programOf(participation));
                }
            }
            return new Response(200, mine);
        }
        if (action.equals("GET datas/by_code.json")) {
            return byCode(gadget, user, request.query.get("code"));
        }
        if ((m = Pattern.compile("PUT datas/(\\d+)/next_step\\.json").matcher(action)).matches()) {
            JsonObject program = program(gadget, Long.parseLong(m.group(1)));
            if (program == null) {
                return BackendServer.error(404, "Program not found");
            }
            JsonObject body = request.json().getAsJsonObject();
            String code = body.has("code") && !body.get("code").isJsonNull() ? body.get("code").getAsString() : null;
            return nextStep(gadget, program, user, isProtected, code);
        }
        if ((m = Pattern.compile("(GET|PUT|POST) participations/(\\d+)(\\.json|/steps/(\\d+)/(save_form|send_form)\\.json)").matcher(action)).matches()) {
            Participation participation = null;
            for (Participation each : participations) {
                if (each.id == Long.parseLong(m.group(2)) && each.user == user) {
                    participation = each;
                }
            }
            if (participation == null || program(gadget, participation.program.get("id").getAsLong()) == null) {
                return BackendServer.error(404, "Participation not found");
            }
            if (m.group(4) == null) {
                return m.group(1).equals("GET") ? new Response(200, view(participation)) : BackendServer.error(405, "Not allowed");
            }
            int step = stepIndex(participation.program, Long.parseLong(m.group(4)));
            if (step < 0) {
                return BackendServer.error(404, "Step not found");
            }
            if (m.group(5).equals("save_form") && m.group(1).equals("PUT")) {
                String images = server.url() + request.path.substring(0, request.path.indexOf("/program/") + 9) + "images/";
                return saveForm(participation, step, request.json().getAsJsonObject(), images);
            }
            if (m.group(5).equals("send_form") && m.group(1).equals("POST")) {
                return sendForm(participation, step, user, request.json().getAsJsonObject());
            }
        }
        return BackendServer.error(404, "No such path: " + request.method + " " + request.path);
    }

    /** Opens the program the code unlocks: the user's participation is made with the code. */
    private Response byCode(JsonObject gadget, JsonObject user, String code) {
        for (JsonElement element : array(gadget, "access_codes")) {
            JsonObject accessCode = element.getAsJsonObject();
            JsonObject program = program(gadget, accessCode.get("program_id").getAsLong());
            if (program != null && accessCode.get("code").getAsString().equalsIgnoreCase(String.valueOf(code).trim())) {
                Participation participation = participation(user, program);
                if (participation == null) {
                    participation = begin(program, user, accessCode);
                }
                if (participation.accessCode == null) {
                    participation.accessCode = accessCode;
                }
                return new Response(200, programOf(participation));
            }
        }
        return BackendServer.error(404, "The access code is not valid");
    }

    /**
     * Starts the program, or moves on from the current step once its form is saved and its wait
     * is over; moving on from the last step finishes the program.
     */
    private Response nextStep(JsonObject gadget, JsonObject program, JsonObject user, boolean isProtected, String code) {
        Participation participation = participation(user, program);
        if (participation == null) {
            JsonObject accessCode = codeFor(gadget, program, code);
            if (isProtected && accessCode == null) {
                return BackendServer.error(403, "An access code is needed");
            }
            participation = begin(program, user, accessCode);
        }
        int steps = array(program, "steps").size();
        if (participation.finishedAt != null) {
            return BackendServer.error(422, "The program is finished");
        }
        if (participation.current >= 0) {
            Long since = nextStepSince(participation);
            if (since == null || since > now()) {
                return BackendServer.error(422, "The next step is not available yet");
            }
            participation.completed++;
            if (participation.current == steps - 1) {
                participation.finishedAt = Instant.ofEpochSecond(now()).toString();
                return new Response(200, view(participation));
            }
        }
        participation.current++;
        participation.savedAt = savedResult(participation, participation.current) != null ? now() : null;
        return new Response(200, view(participation));
    }

    /** Saves a step's answers; an image sent with them is kept and its address, under imagesUrl, saved. */
    private Response saveForm(Participation participation, int step, JsonObject body, String imagesUrl) {
        if (step > participation.current) {
            return BackendServer.error(422, "This step is not open yet");
        }
        JsonObject stepData = array(participation.program, "steps").get(step).getAsJsonObject();
        JsonArray values = body.has("form_values") ? body.getAsJsonArray("form_values") : new JsonArray();
        for (JsonElement field : array(stepData, "form_elements")) {
            JsonObject element = field.getAsJsonObject();
            JsonObject value = valueOf(values, element.get("id").getAsLong());
            if (element.has("is_obligatory") && element.get("is_obligatory").getAsBoolean() && answer(element, value).isEmpty()) {
                return BackendServer.error(422, element.get("title").getAsString() + " is required");
            }
        }
        for (JsonElement element : values) {
            JsonObject value = element.getAsJsonObject();
            if (value.has("image") && !value.get("image").isJsonNull()) {
                images.add(Base64.getDecoder().decode(value.remove("image").getAsString()));
                value.addProperty("value_string", imagesUrl + (images.size() - 1) + ".jpg");
            }
        }
        JsonObject result = savedResult(participation, step);
        if (result == null) {
            result = new JsonObject();
            result.addProperty("id", participation.id * 100 + step + 1);
            result.add("step_id", stepData.get("id"));
            participation.formResults.add(result);
        }
        result.add("form_values", values);
        if (step == participation.current && participation.savedAt == null) {
            participation.savedAt = now();
        }
        return new Response(200, result);
    }

    /** Emails a step's saved answers to the address given, or else to the user's own. */
    private Response sendForm(Participation participation, int step, JsonObject user, JsonObject body) {
        JsonObject result = savedResult(participation, step);
        if (result == null) {
            return BackendServer.error(422, "This step has no saved answers");
        }
        String email = body.has("email") && !body.get("email").isJsonNull() ? body.get("email").getAsString()
                : user.has("email") ? user.get("email").getAsString() : "";
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return BackendServer.error(422, "Email is invalid");
        }
        JsonObject stepData = array(participation.program, "steps").get(step).getAsJsonObject();
        StringBuilder text = new StringBuilder(stepData.get("title").getAsString());
        for (JsonElement field : array(stepData, "form_elements")) {
            JsonObject element = field.getAsJsonObject();
            text.append('\n').append(element.get("title").getAsString()).append(": ")
                    .append(answer(element, valueOf(result.getAsJsonArray("form_values"), element.get("id").getAsLong())));
        }
        JsonObject mail = new JsonObject();
        mail.addProperty("to", email);
        mail.addProperty("participation_id", participation.id);
        mail.add("step_id", stepData.get("id"));
        mail.addProperty("text", text.toString());
        sent.add(mail);
        return new Response(200, null);
    }

    /** A field's answer as text: the text or date, the chosen options' titles; empty when none. */
    private static String answer(JsonObject element, JsonObject value) {
        if (value == null) {
            return "";
        }
        if (value.has("image") && !value.get("image").isJsonNull()) {
            return "image";
        }
        List<String> answers = new ArrayList<>();
        if (value.has("value_string") && !value.get("value_string").isJsonNull()) {
            answers.add(value.get("value_string").getAsString().trim());
        }
        JsonArray chosen = value.has("value_list") ? value.getAsJsonArray("value_list").deepCopy() : new JsonArray();
        if (value.has("value_object") && value.get("value_object").isJsonObject()) {
            chosen.add(value.get("value_object"));
        }
        for (JsonElement id : chosen) {
            String title = "yes";
            for (JsonElement option : array(element, "select_options")) {
                if (option.getAsJsonObject().get("id").equals(id.getAsJsonObject().get("id"))) {
                    title = option.getAsJsonObject().get("title").getAsString();
                }
            }
            answers.add(title);
        }
        answers.remove("");
        return String.join(", ", answers);
    }

    private Participation begin(JsonObject program, JsonObject user, JsonObject accessCode) {
        Participation participation = new Participation();
        participation.id = participations.size() + 1;
        participation.program = program;
        participation.user = user;
        participation.accessCode = accessCode;
        participations.add(participation);
        return participation;
    }

    /** The participation as the app reads it. */
    private JsonObject view(Participation participation) {
        JsonObject view = new JsonObject();
        view.addProperty("id", participation.id);
        view.addProperty("steps_count", array(participation.program, "steps").size());
        view.addProperty("steps_completed", participation.completed);
        view.addProperty("finished_at", participation.finishedAt);
        view.addProperty("next_step_available_since_time", nextStepSince(participation));
        if (participation.current >= 0) {
            JsonObject step = array(participation.program, "steps").get(participation.current).getAsJsonObject();
            JsonObject current = new JsonObject();
            current.add("id", step.get("id"));
            current.add("title", step.get("title"));
            view.add("current_step", current);
        }
        if (participation.accessCode != null) {
            JsonObject accessCode = participation.accessCode.deepCopy();
            accessCode.remove("code");
            view.add("access_code", accessCode);
        }
        view.add("form_results", participation.formResults);
        return view;
    }

    /** When the next step opens: the current step's wait after its form was saved; null before. */
    private static Long nextStepSince(Participation participation) {
        if (participation.current < 0 || participation.finishedAt != null || participation.savedAt == null) {
            return null;
        }
        JsonObject step = array(participation.program, "steps").get(participation.current).getAsJsonObject();
        return participation.savedAt + (step.has("wait_seconds") ? step.get("wait_seconds").getAsLong() : 0);
    }

    private static JsonObject programOf(Participation participation) {
        JsonObject program = participation.program.deepCopy();
        program.addProperty("participation_id", participation.id);
        return program;
    }

    private Participation participation(JsonObject user, JsonObject program) {
        for (Participation participation : participations) {
            if (user != null && participation.user == user && participation.program == program) {
                return participation;
            }
        }
        return null;
    }

    private static JsonObject program(JsonObject gadget, long id) {
        for (JsonElement program : array(gadget, "programs")) {
            if (program.getAsJsonObject().get("id").getAsLong() == id) {
                return program.getAsJsonObject();
            }
        }
        return null;
    }

    /** The gadget's access code for this program that matches the code given, or null. */
    private static JsonObject codeFor(JsonObject gadget, JsonObject program, String code) {
        for (JsonElement element : array(gadget, "access_codes")) {
            JsonObject accessCode = element.getAsJsonObject();
            if (accessCode.get("program_id").equals(program.get("id")) && accessCode.get("code").getAsString().equalsIgnoreCase(String.valueOf(code))) {
                return accessCode;
            }
        }
        return null;
    }

    private static int stepIndex(JsonObject program, long stepId) {
        JsonArray steps = array(program, "steps");
        for (int i = 0; i < steps.size(); i++) {
            if (steps.get(i).getAsJsonObject().get("id").getAsLong() == stepId) {
                return i;
            }
        }
        return -1;
    }

    private static JsonObject savedResult(Participation participation, int step) {
        JsonElement stepId = array(participation.program, "steps").get(step).getAsJsonObject().get("id");
        for (JsonElement result : participation.formResults) {
            if (result.getAsJsonObject().get("step_id").equals(stepId)) {
                return result.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject valueOf(JsonArray values, long id) {
        for (JsonElement value : values) {
            if (value.getAsJsonObject().get("id").getAsLong() == id) {
                return value.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray array(JsonObject object, String key) {
        return object.has(key) ? object.getAsJsonArray(key) : new JsonArray();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
