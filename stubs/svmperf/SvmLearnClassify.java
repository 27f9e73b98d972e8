// Stand-in for the external SVM learner and classifier, which cannot be had here.
package svmperf;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Learns and applies a linear classifier on instance files with one line per instance:
 * "label id:value id:value ... #comment" (label 1 or -1 to learn; "qid:" parts are not used).
 * Run through the script BLABLABLABLABLABL beside it, which waluRes/svmbin/svmperf/linux/ links to.
 * <ul>
 * <li>learn: [options] instances model: averaged perceptron, its weights and bias divided by the
 * mean absolute score on the training instances (SVM-like decision values, about +-1 there); the
 * model file holds the bias, then one line "id weight" per feature.</li>
 * <li>classify: [options] instances model predictions: one real number per instance line, the
 * score, positive for the category.</li>
 * </ul>
 * Options (e.g. "-c 0.01", "-v -3") are read as name and value and not used.
 */
public class SvmLearnClassify {
	static final int EPOCHS = 20;

	public static void main(String[] args) throws IOException {
		List<String> files = new ArrayList<String>();
		for (int i = 0; i < args.length; i++) {
			if (args[i].startsWith("-"))
				i++;
			else
				files.add(args[i]);
		}
		if (files.size() == 2)
			learn(files.get(0), files.get(1));
		else if (files.size() == 3)
			classify(files.get(0), files.get(1), files.get(2));
		else {
			System.err.println("learn: [options] instances model | classify: [options] instances model predictions");
			System.exit(1);
		}
	}

	static void learn(String instanceFile, String modelFile) throws IOException {
		List<Double> labels = new ArrayList<Double>();
		List<Map<Integer, Double>> instances = read(instanceFile, labels);
		// w: current weights, u: updates weighted by the step they were made in, for the average
		Map<Integer, Double> w = new TreeMap<Integer, Double>(), u = new TreeMap<Integer, Double>();
		double b = 0, ub = 0;
		int c = 1;
		for (int epoch = 0; epoch < EPOCHS; epoch++) {
			for (int i = 0; i < instances.size(); i++, c++) {
				double y = labels.get(i) > 0 ? 1 : -1;
				if (y * score(w, b, instances.get(i)) > 0)
					continue;
				for (Map.Entry<Integer, Double> f : instances.get(i).entrySet()) {
					w.merge(f.getKey(), y * f.getValue(), Double::sum);
					u.merge(f.getKey(), c * y * f.getValue(), Double::sum);
				}
				b += y;
				ub += c * y;
			}
		}
		for (Integer id : w.keySet())
			w.put(id, w.get(id) - u.get(id) / c);
		b -= ub / c;
		// scaled like an SVM's decision values: the training instances' scores are about +-1
		double m = 0;
		for (Map<Integer, Double> x : instances)
			m += Math.abs(score(w, b, x)) / instances.size();
		if (m == 0)
			m = 1;
		try (PrintWriter out = new PrintWriter(modelFile)) {
			out.println(b / m);
			for (Integer id : w.keySet())
				out.println(id + " " + w.get(id) / m);
		}
		System.out.println(instances.size() + " instances, " + w.size() + " features learnt");
	}

	static void classify(String instanceFile, String modelFile, String predictionFile) throws IOException {
		Map<Integer, Double> w = new TreeMap<Integer, Double>();
		double b;
		try (BufferedReader in = new BufferedReader(new FileReader(modelFile))) {
			b = Double.parseDouble(in.readLine());
			String line;
			while ((line = in.readLine()) != null) {
				String[] f = line.split(" ");
				w.put(Integer.valueOf(f[0]), Double.valueOf(f[1]));
			}
		}
		try (PrintWriter out = new PrintWriter(predictionFile)) {
			for (Map<Integer, Double> x : read(instanceFile, new ArrayList<Double>()))
				out.println(score(w, b, x));
		}
	}

	/** reads the instances and their labels; blank lines hold no instance */
	static List<Map<Integer, Double>> read(String instanceFile, List<Double> labels) throws IOException {
		List<Map<Integer, Double>> instances = new ArrayList<Map<Integer, Double>>();
		try (BufferedReader in = new BufferedReader(new FileReader(instanceFile))) {
			String line;
			while ((line = in.readLine()) != null) {
				int comment = line.indexOf('#');
				String[] parts = (comment < 0 ? line : line.substring(0, comment)).trim().split("\\s+");
				if (parts[0].isEmpty())
					continue;
				labels.add(Double.valueOf(parts[0]));
				Map<Integer, Double> x = new TreeMap<Integer, Double>();
				for (int i = 1; i < parts.length; i++) {
					int colon = parts[i].indexOf(':');
					if (!parts[i].startsWith("qid:"))
						x.put(Integer.valueOf(parts[i].substring(0, colon)), Double.valueOf(parts[i].substring(colon + 1)));
				}
				instances.add(x);
			}
		}
		return instances;
	}

	static double score(Map<Integer, Double> w, double b, Map<Integer, Double> x) {
		double s = b;
		for (Map.Entry<Integer, Double> f : x.entrySet())
			s += w.getOrDefault(f.getKey(), 0.0) * f.getValue();
		return s;
	}
}
