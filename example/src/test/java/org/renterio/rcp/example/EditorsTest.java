/*
 * Builds a gradient JPEG and a two-profile XML file under target, then starts the photoeditor
 * workbench on its own thread and polls until EditorChecks can be loaded from the example bundle
 * and reports ready. Each test then runs one named job through reflection. The two static fields
 * are the only state the tests share: startWorkbench must fill them first, and closeWorkbench
 * closes the workbench and then waits for the thread.
 */
package org.renterio.rcp.example;

import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.Map;

import javax.imageio.ImageIO;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/**
 * Starts the photoeditor application in the real workbench, with target/test-classes installed
 * as a fragment of the example bundle, and runs each job of EditorChecks on the UI thread. Only
 * java.* and org.osgi.framework types cross between this class and the workbench.
 */
public class EditorsTest {

    /**
     * Runs the framework until the application ends; closeWorkbench joins it.
     */
    static Thread sWorkbench;

    /**
     * Loaded through the example bundle, so its static members are the ones the running workbench
     * sees; that is why it is reached only by reflection. It stays null until the bundle is found.
     */
    static Class<?> sChecks;

    @BeforeClass
    public static void startWorkbench() throws Exception {
        File target = new File("target").getAbsoluteFile();
        File image = new File(target, "test-image.jpg");
        // The image is 1200 by 900, so it is wider than tall.
        BufferedImage img = new BufferedImage(1200, 900, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setPaint(new GradientPaint(0, 0, Color.ORANGE, 1200, 900, Color.BLUE));
        g.fillRect(0, 0, 1200, 900);
        ImageIO.write(img, "jpg", image);
        File profiles = new File(target, "test-profiles.xml");
        // Small is the default profile; only Large also has a thumbnail setting.
        Files.writeString(profiles.toPath(), "<profiles><default>Small</default>"
                + "<profile name='Small'><settings name='full' landscapeSize='300' portretSize='200'/></profile>"
                + "<profile name='Large'><settings name='full' landscapeSize='800' portretSize='800'/>"
                + "<settings name='thumbnail' width='0' height='0' landscapeSize='160' portretSize='120'/></profile>"
                + "</profiles>");
        // The reference: URL installs test-classes in place from the directory, and the extra
        // system package lets bundle code import org.junit from the test's class path.
        Map<String, String> extra = Map.of(
                "osgi.bundles", Launcher.getBundles() + ",reference:" + new File(target, "test-classes").toURI(),
                "org.osgi.framework.system.packages.extra", "org.junit;version=4.13.2");
        // EclipseStarter.run blocks until the application exits, hence the separate thread; errors
        // are only printed, and the wait loop notices through isAlive.
        sWorkbench = new Thread(() -> {
            try {
                Launcher.start(extra, "photoeditor", image.getPath(), profiles.getPath());
                EclipseStarter.run(null);
                EclipseStarter.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        sWorkbench.start();
        // Two-minute deadline for startup.
        long end = System.currentTimeMillis() + 120000;
        // Ends only when the class is found and isReady returns true; the cast expects a Boolean.
        while (sChecks == null || !(Boolean) sChecks.getMethod("isReady").invoke(null)) {
            // Fails as soon as the deadline passes or the workbench thread has died.
            assertTrue("the workbench did not show the editors", System.currentTimeMillis() < end
                    && sWorkbench.isAlive());
            Thread.sleep(200);
            // The context is null until the framework is up, so the loop then sees no bundles.
            BundleContext context = EclipseStarter.getSystemBundleContext();
            for (Bundle b : context == null ? new Bundle[0] : context.getBundles()) {
                if (b.getSymbolicName().equals("org.renterio.rcp.example")) {
                    sChecks = b.loadClass("org.renterio.rcp.example.EditorChecks");
                }
            }
        }
    }

    @AfterClass
    public static void closeWorkbench() throws Exception {
        // Null when startup failed before the bundle was found.
        if (sChecks != null) {
            sChecks.getMethod("close").invoke(null);
        }
        // Waits up to one minute; if the thread is still alive after that, the method returns
        // anyway.
        sWorkbench.join(60000);
    }

    static void check(String name) throws Throwable {
        try {
            sChecks.getMethod("run", String.class).invoke(null, name);
        } catch (InvocationTargetException e) {
            // Rethrows the cause so JUnit reports the check's own assertion failure rather than
            // the reflection wrapper.
            throw e.getCause();
        }
    }

    /**
     * Each test passes its own method name as the job name.
     */
    @Test
    public void loadAndSave() throws Throwable {
        check("loadAndSave");
    }

    @Test
    public void zoom() throws Throwable {
        check("zoom");
    }

    @Test
    public void rotateFlipUndoRedo() throws Throwable {
        check("rotateFlipUndoRedo");
    }

    @Test
    public void crop() throws Throwable {
        check("crop");
    }

    @Test
    public void resize() throws Throwable {
        check("resize");
    }

    @Test
    public void freeSelection() throws Throwable {
        check("freeSelection");
    }

    @Test
    public void selectionPresets() throws Throwable {
        check("selectionPresets");
    }

    @Test
    public void externalEditor() throws Throwable {
        check("externalEditor");
    }

    @Test
    public void profiles() throws Throwable {
        check("profiles");
    }

    @Test
    public void editorKinds() throws Throwable {
        check("editorKinds");
    }

    @Test
    public void keys() throws Throwable {
        check("keys");
    }
}
