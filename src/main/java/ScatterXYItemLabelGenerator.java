/*
 * Labels each scatter-plot point with the optimizer's rank for that item index; setOptimizer must
 * be called before any label is generated.
 */
import org.jfree.chart.labels.XYItemLabelGenerator;
import org.jfree.data.xy.XYDataset;

class ScatterXYItemLabelGenerator implements XYItemLabelGenerator {
	private MultiObjectiveRealCodedGeneticAlgorithm morcga;
	@Override
	public String generateLabel(XYDataset dataset, int series, int item) {
		return "" + morcga.getRank(item);
	}
	public void setOptimizer(MultiObjectiveRealCodedGeneticAlgorithm morcga) {
		this.morcga=morcga;
	}

}
