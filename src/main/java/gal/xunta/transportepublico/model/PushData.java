/*
 * Holds a registration id string with two integer version numbers. There is no explicit
 * constructor, so the default one leaves all three fields null until a setter runs.
 */
package gal.xunta.transportepublico.model;

public class PushData {
    private String regid;
    private Integer appVersion;
    private Integer soVersion;

    public String getRegid() {
        return regid;
    }

    public void setRegid(String regid) {
        this.regid = regid;
    }

    public Integer getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(Integer appVersion) {
        this.appVersion = appVersion;
    }

    public Integer getSoVersion() {
        return soVersion;
    }

    public void setSoVersion(Integer soVersion) {
        this.soVersion = soVersion;
    }
}
