public class StageOneData
{
	public static final int[][] frames = {
	};
}
