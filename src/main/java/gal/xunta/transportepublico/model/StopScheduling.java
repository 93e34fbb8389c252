/*
 * Wraps the list of line schedules served at one stop. The list is stored and returned by
 * reference, and toString prints it through each element's own toString.
 */
package gal.xunta.transportepublico.model;

import java.util.List;

public class StopScheduling {
    private List<LineSchedule> lines;

    public StopScheduling() {
    }

    public StopScheduling(List<LineSchedule> lines) {
        this.lines = lines;
    }

    public List<LineSchedule> getLines() {
        return lines;
    }

    public void setLines(List<LineSchedule> lines) {
        this.lines = lines;
    }

    @Override
    public String toString() {
        return "StopScheduling{" +
                "lines=" + lines +
                '}';
    }
}
