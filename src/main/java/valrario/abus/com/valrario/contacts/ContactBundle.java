package valrario.abus.com.valrario.contacts;

/**
 * One emergency contact as listed: its title (name) and phone number.
 */
public class ContactBundle {
    private String title;
    private String phone;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
