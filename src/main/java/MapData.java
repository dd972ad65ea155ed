public class MapData
{
	public static byte[] tilesA = {};
	public static byte[] tilesB = {};
	public static byte[] tilesC = {};
}
