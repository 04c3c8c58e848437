// Engine stand-in (part of the plain stand-in for the native libsx-jni engine under Robolectric):
// reads the director input JSON the way the engine's Python director would, and draws the frames
// its renderer would (the legend text in the project's colour pair) with java.awt.
package host.engine;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meltatia.androidbridge.models.SXDirectorInput;
import com.meltatia.androidbridge.models.SXLegendProject;
import com.meltatia.androidbridge.models.SXProject;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.List;

final class EngineInput {
    /** Seconds an element lasts when its part gives no duration. */
    static final double DEFAULT_ELEMENT_DURATION = 6.0;

    static {
        System.setProperty("java.awt.headless", "true");
    }

    final SXLegendProject project;
    final SXDirectorInput.Parameters parameters;

    /** Throws (as the director would raise) when the input is not a director input or has no elements. */
    EngineInput(String json) {
        JsonObject input = JsonParser.parseString(json).getAsJsonObject();
        Gson gson = new Gson();
        project = gson.fromJson(input.get("project"), SXLegendProject.class);
        parameters = gson.fromJson(input.get("parameters"), SXDirectorInput.Parameters.class);
        if (project == null || parameters == null) {
            throw new IllegalArgumentException("director input needs 'project' and 'parameters'");
        }
        if (project.getProjectContent().videoParts.isEmpty()) {
            throw new IndexOutOfBoundsException("the project has no elements");
        }
    }

    /** End time in seconds of each element, in order. */
    double[] elementEndTimes() {
        List<SXProject.ProjectContent.VideoPart> parts = project.getProjectContent().videoParts;
        double[] times = new double[parts.size()];
        double end = 0;
        for (int i = 0; i < times.length; i++) {
            Double duration = parts.get(i).duration;
            end += duration != null && duration > 0 ? duration : DEFAULT_ELEMENT_DURATION;
            times[i] = end;
        }
        return times;
    }

    /** A frame of the legend text, the `shown` part (0 to 1) of its letters, in the project's colours. */
    BufferedImage frame(int width, int height, double shown) {
        SXLegendProject.LegendColor color = SXLegendProject.COLORS[1];
        for (SXLegendProject.LegendColor c : SXLegendProject.COLORS) {
            if (c.name.equals(project.color)) color = c;
        }
        String text = project.getLegendText() == null ? "" : project.getLegendText();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(color.bgColor));
        g.fillRect(0, 0, width, height);
        g.setColor(new java.awt.Color(color.fontColor));
        Font font = new Font(Font.SANS_SERIF, Font.BOLD, Math.max(1, height / 8));
        int textWidth = g.getFontMetrics(font).stringWidth(text);
        if (textWidth > width * 0.9) font = font.deriveFont((float) (font.getSize() * width * 0.9 / textWidth));
        g.setFont(font);
        FontMetrics metrics = g.getFontMetrics();
        g.drawString(text.substring(0, (int) Math.ceil(text.length() * shown)),
                (width - metrics.stringWidth(text)) / 2, (height + metrics.getAscent() - metrics.getDescent()) / 2);
        g.dispose();
        return image;
    }

    /** A Python traceback as the director prints it, for onError callbacks. */
    static String traceback(String function, Exception e) {
        return "Traceback (most recent call last):\n"
                + "  File \"/data/python_lib/director/api/mobile.py\", line 1, in " + function + "\n"
                + e.getClass().getSimpleName() + ": " + e.getMessage();
    }
}
