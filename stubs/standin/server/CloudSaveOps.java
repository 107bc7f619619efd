// Stand-in server ops for cloud-save slots: each profile's slots with their data and a version that
// every save raises. A delete names the version its device last knew and removes the slot only at
// that version; otherwise it answers status SLOT_CONFLICT with the server's slot (data, version).
// Slot ids are 1-64 letters, digits, '_' or '-'. Every request names its profile and carries the auth
// token of the account the profile belongs to; slots live while the server runs.
package standin.server;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class CloudSaveOps {
    private static final Map<String, Map<String, JSONObject>> slots = new ConcurrentHashMap<>();

    private CloudSaveOps() {
    }

    static void register(GameStatsOps.Profiles profiles) {
        slots.clear();
        StandInServer.register("cloudSaveSaveSlot", request -> {
            Map<String, JSONObject> profileSlots = profileSlots(profiles, request);
            String slotId = slotId(request);
            synchronized (profileSlots) {
                JSONObject old = profileSlots.get(slotId);
                int version = old == null ? 1 : Integer.parseInt(old.getString("version")) + 1;
                JSONObject slot = new JSONObject().put("data", request.getString("data")).put("version", String.valueOf(version));
                profileSlots.put(slotId, slot);
                return new JSONObject().put("slotId", slotId).put("version", slot.getString("version"));
            }
        });
        StandInServer.register("cloudSaveDeleteSlot", request -> {
            Map<String, JSONObject> profileSlots = profileSlots(profiles, request);
            String slotId = slotId(request);
            synchronized (profileSlots) {
                JSONObject slot = profileSlots.get(slotId);
                if (slot == null) {
                    throw new StandInServer.Failure(404, "ERROR_UNKNOWN_SLOT_ID", "no slot " + slotId);
                }
                JSONObject answer = new JSONObject().put("slotId", slotId).put("uuid", request.optString("uuid"));
                if (!slot.getString("version").equals(request.optString("version", null))) {
                    return answer.put("status", "SLOT_CONFLICT").put("data", slot.getString("data"))
                            .put("version", slot.getString("version"));
                }
                profileSlots.remove(slotId);
                return answer.put("status", "OK");
            }
        });
    }

    private static String slotId(JSONObject request) throws Exception {
        String slotId = request.optString("slotId");
        if (!slotId.matches("[A-Za-z0-9_-]{1,64}")) {
            throw new StandInServer.Failure(400, "ERROR_VALIDATION", "bad slot id");
        }
        return slotId;
    }

    private static Map<String, JSONObject> profileSlots(GameStatsOps.Profiles profiles, JSONObject request) throws Exception {
        JSONObject profile = profiles.of(request);
        if (profile == null) {
            throw new StandInServer.Failure(403, "ERROR_USER_PROFILE_NOT_SELECTED", "not a profile of this account");
        }
        return slots.computeIfAbsent(profile.getString("guid"), g -> new ConcurrentHashMap<>());
    }
}
