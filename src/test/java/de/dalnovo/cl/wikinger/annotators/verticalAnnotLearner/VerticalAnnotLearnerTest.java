package de.dalnovo.cl.wikinger.annotators.verticalAnnotLearner;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import de.dalnovo.cl.wikinger.annotators.AnnotatorExperimentsTest;
import de.dalnovo.cl.wikinger.walu.WaluProperties;

/**
 * The SVM experiment as TestSVMAnnotator runs it, with the SVM programs taken from another folder.
 */
public class VerticalAnnotLearnerTest
{
	static final String DIR = WaluProperties.getProps().getLocalDir();

	List<File> written = new ArrayList<File>();

	@After
	public void removeFiles()
	{
		for (File f : written)
			f.delete();
	}

	/** a classifier that prints much on standard output is read to its end */
	@Test(timeout = 60000)
	public void verboseClassifierDoesNotHang() throws Exception
	{
		AnnotatorExperimentsTest.copySvmExample(written);
		File bin = Files.createTempDirectory("svm").toFile(), script = new File(bin, "linux/BLABLABLABLABLABL");
		script.getParentFile().mkdirs();
		Files.writeString(script.toPath(), "#!/bin/sh\n[ \"$1\" = -v ] && head -c 200000 /dev/zero | tr '\\0' v && echo\nexec "
			+ new File(DIR + "svmbin/svmperf/linux/BLABLABLABLABLABL").getAbsolutePath() + " \"$@\"\n");
		script.setExecutable(true);
		written.addAll(List.of(script, script.getParentFile(), bin));
		VerticalAnnotLearner learner = new VerticalAnnotLearner();
		learner.svmDir = bin + "/";
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream err = System.err;
		System.setErr(new PrintStream(printed, true));
		try {
			learner.trainAndTest(true, null);
		} finally {
			System.setErr(err);
		}
		assertTrue(printed.toString().contains("vvvvvvvvvv"));
	}

	/** when the SVM programs cannot be started, the run stops instead of reading the predictions of an earlier run */
	@Test
	public void missingProgramsStopTheRun() throws Exception
	{
		AnnotatorExperimentsTest.copySvmExample(written);
		Files.writeString(new File(DIR + "exp/x.prd").toPath(), "1\n".repeat(300));
		VerticalAnnotLearner learner = new VerticalAnnotLearner();
		learner.svmDir = DIR + "no-svmbin/";
		try {
			learner.trainAndTest(true, null);
			fail("ran without the SVM programs");
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("expecting svm-execs in:" + DIR + "no-svmbin/"));
		}
	}
}
