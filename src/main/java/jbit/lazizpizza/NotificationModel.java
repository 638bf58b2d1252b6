/*
 * Plain holder for one notification's strings. Only title, description, image and expire_date have
 * getters, so id, date and status can be written but not read from outside.
 */
package jbit.lazizpizza;

/**
 * One row of notification.php; expire_date holds the coupon's expiry date.
 */
public class NotificationModel {
    /**
     * All start null, so a getter returns null until its setter has run.
     */
    private String id, title, description, image, date, status, expire_date;

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getExpire_date() {
        return expire_date;
    }

    public void setExpire_date(String expire_date) {
        this.expire_date = expire_date;
    }
}
