package org.renvero.romance.gui.swing;

import java.io.File;

/**
 * The settings of one conversion, as MainFrame reads them from its inputs. Times are in seconds;
 * timeWindow is a fraction of the zero-mobility time below which scans are discarded.
 */
public class MobilityParserConfig {

    public double mzChannel;
    public double markerMobility;
    public double timeWindow;
    public double markerLowTime;
    public double markerHighTime;
    public double secondaryMzChannel;
    public double secondaryMobility;
    public double capillaryLength;
    public double voltage;
    public double rampTime;
    public String suffix;
    public String suffixSecondary;
    public boolean useSecondary;
    public boolean chromatogramFile;
    public File outputDir;
}
