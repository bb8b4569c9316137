package norvito;

/** The model that a test translates. */
public class BasicTestFixture {

	private final String modelPath;

	public BasicTestFixture(String modelPath) {
		this.modelPath = modelPath;
	}

	public String getModelPath() {
		return modelPath;
	}
}
