package com.valletia.covid.forms2;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valletia.covid.AppHost;
import com.valletia.covid.Phone;

import java.util.ArrayList;
import java.util.List;

/** A volunteer on the phone with the main screen open, and what the forms of this area sent. */
final class Tiger extends Phone {

    Tiger(String username) throws Exception {
        super(signIn(username, true), null);
    }

    /** The answers sent for one question id. */
    static List<JsonObject> answers(JsonObject body, int questionId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : body.getAsJsonArray("questionsList")) {
            if (e.getAsJsonObject().get("question_id").getAsInt() == questionId) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    /** Submits offline, then online the toolbar's unsent icon sends the queued record; the body the server got. */
    JsonObject submitQueuedThenResend() throws Exception {
        submitOffline();
        sendQueued();
        return AppHost.server().lastRequest("postMobileActivities");
    }
}
