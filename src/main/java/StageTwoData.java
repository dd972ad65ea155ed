public class StageTwoData
{
	public static final int[][] frames = {
	};
}
