package test.andrew.wow;

/**
 * A request queued while offline (a row of un_sent_record_table): its id, the full url and the
 * JSON body as text. The toolbar's resend posts it again and deletes it by id when it went through.
 */
public class PendingRecord {

    public int id;
    public String url;
    public String json_object;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getJsonObject() {
        return json_object;
    }

    public void setJsonObject(String json_object) {
        this.json_object = json_object;
    }
}
