public class StageThreeData
{
	public static final int[][] frames = {
	};
}
