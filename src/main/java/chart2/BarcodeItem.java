/*
 * Turns a report item into a drawable barcode, built either from its own settings or from a stored
 * picture, and writes it to and reads it from the report's XML. The barcode constructor and
 * readItem store the settings and then build all four encoders (BarCode, PDF417, DataMatrix,
 * QRCode) from the document's colours and fonts. For that reason the document has to be set before
 * any encoder is built. The image constructor keeps only an Image, and no encoder is built. The
 * three writers (JDOM element, character Writer, byte stream) produce the same Barcode element:
 * either the settings as attributes, or the picture saved as a PNG file beside the report with its
 * name in loadsrc and loadtype 1, which readItem later reverses.
 */
package chart2;

import org.jdom.Element;
import com.quadebex.common.util.StrUtil;
import com.quadebex.viewer.report.barcode.BarCode;
import com.quadebex.viewer.report.barcode.DataMatrix;
import com.quadebex.viewer.report.barcode.PDF417;
import com.quadebex.viewer.report.barcode.QRCode;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.net.URL;

import javax.imageio.ImageIO;

public class BarcodeItem extends ReportItem2
{

	private int				barcodeType; // 바코드 종류
	/**
	 * Handed to both the BarCode and the DataMatrix encoder.
	 */
	private String			subtype;

	/** 회전 */
	private int			rotate;

	/** 바코드값 */
	private String			barcodeText;

	/** 폰트색 */
	private String			fontColorId;

	/** 폰트 */
	private String			fontId;

	/**
	 * Both alignments are passed to all four encoders.
	 */
	private int				hAlign;
	private int				vAlign;
	private boolean			textVisible;

	private String			borderId;

	/**
	 * Only BarCode takes the width scale; only PDF417 takes the height scale.
	 */
	private double			barWidthScale = 1.0; 		// 모듈폭 증가비율
	private double			barHeightScale = 1.0;		// 바코드 높이 증가비율

	/**
	 * Also the fallback readItem uses when the pdfcolumns attribute is absent.
	 */
	private int				pdfColumns = 5;       //PDF417: 컬럼수

	/**
	 * Applied to the BarCode encoder only.
	 */
	private int				barHeightOption = 0;	// Code39 바코드 높이 타입

	/**
	 * Passed as a string to the QR encoder's setQrcodeErrorCorrect.
	 */
	private String			qrErrorCorrection = "M"; // QrCode : 오류보정능력
	private int				qrCellSize = 2;			// QR 코드 셀 사이즈

	private String			codabarStartChar ="A";
	private String			codabarStopChar ="B";
	private int				codabarChecksum =1;

	/**
	 * Applied through DataMatrix.setDotPixels.
	 */
	private int				dataMatrixCellSize = 3; // 데이터 매트릭스 셀 사이즈

	/**
	 * Shared by the DataMatrix and QR encoders.
	 */
	private String encodeMode = "UTF-8";

	private int				maxicodeMode = 2; // 맥시코드 모드

	// 로딩시 설정
	private BarCode		barCode;
	/**
	 * These stay null for items made with the image constructor and for items read with loadtype
	 * 1.
	 */
	private PDF417		pdf417;
	private DataMatrix	dataMatrix;
	private QRCode		qrCode;

	// 이미지용 필드
	private int				loadType = 0; // 1:이미지로드
	/**
	 * Relative to the document's sourcePath; the writers and readItem both join the two by plain
	 * string concatenation.
	 */
	private String			loadSrc = "";

	// 바코드 대신 저장되는 이미지
	private Image			image = null;

	/**
	 * Used by readItem, which then assigns the fields directly and builds the encoders itself.
	 */
	public BarcodeItem()
	{
		super("UbiBarcodeItem");
	}

	// Constructor - 바코드
	public BarcodeItem(ReportDocument header, String name, int x, int y, int width, int height,
		String bgColor, String fontFile, boolean filled, boolean opaque, boolean clipping,
		String bandName, String dataFormat, String summaryOp, int barcodeType, String subtype, 
		int rotate, String barcodeText, String fontColorId, String fontId, int hAlign, int vAlign, 
		boolean textVisible, String borderId, double barWidthScale, double barHeightScale, 
		int barHeightOption, String qrErrorCorrection, int qrCellSize, String codabarStartChar, 
		String codabarStopChar, int codabarChecksum, String encodeMode, 
		int dataMatrixCellSize, int maxicodeMode, int pdfColumns)
	{
		super("UbiBarcodeItem", "", name, x, y, width, height, bgColor, fontFile, filled, opaque, clipping, bandName, dataFormat, summaryOp);

		this.barcodeType = barcodeType;
		this.subtype = subtype;
		this.rotate = rotate;
		this.barcodeText = barcodeText;
		this.fontColorId = fontColorId;
		this.fontId = fontId;
		this.hAlign = hAlign;
		this.vAlign = vAlign;
		this.textVisible = textVisible;
		this.borderId = borderId;
		this.barWidthScale = barWidthScale;
		this.barHeightScale = barHeightScale;
		this.pdfColumns = pdfColumns;
		this.barHeightOption = barHeightOption;
		this.qrErrorCorrection = qrErrorCorrection;
		this.qrCellSize = qrCellSize;
		this.codabarStartChar = codabarStartChar;
		this.codabarStopChar = codabarStopChar;
		this.codabarChecksum = codabarChecksum;
		this.dataMatrixCellSize = dataMatrixCellSize;
		this.encodeMode  = encodeMode;
		this.maxicodeMode  = maxicodeMode;

		this.barCode = null;
		this.pdf417 = null;
		this.dataMatrix = null;
		this.qrCode = null;

		// The create methods look up colours and fonts through getDocument(), so this call has to
		// come before them.
		setDocument(header);
		// All four encoders are built whatever barcodeType is.
		this.createBarCode();
		this.createPdf417();
		this.createDataMatrix();
		this.createQrCode();
	}

	// Constructor - 이미지
	public BarcodeItem(ReportDocument header, String name, int x, int y, int width, int height,
			String bgColor, String fontFile, boolean filled, boolean opaque, Image image,
			boolean clipping, String bandName, String dataFormat, String summaryOp,
			String barcodeText, String fontColorId, String fontId, String borderId)
	{
		// The barcode settings keep their field defaults and no encoder is built. Because image is
		// non-null, the writers save the picture instead of the settings.
		super("UbiBarcodeItem", "", name, x, y, width, height, bgColor, fontFile, filled, opaque,
				clipping, bandName, dataFormat, summaryOp);

		this.image = image;

		this.barcodeText = barcodeText;
		this.borderId = borderId;
		this.fontColorId = fontColorId;
		this.fontId = fontId;

		setDocument(header);
	}

	/**
	 * The background colour id names the colour of the bars (the encoders take it), so nothing
	 * fills the item's box under them.
	 */
	@Override
	public boolean isTransparent()
	{
		return true;
	}

	/**
	 * A barcode never holds other components.
	 */
	@Override
	final boolean canContain(ChartComponent reportFilter)
	{
		return false;
	}

	@Override
	final void appendXml(Element elemBlock)
	{
		Element elemItem = new Element("Item");
		elemBlock.addContent(elemItem);

		super.appendXml(elemItem);

		Element elemBarcode = new Element("Barcode");
		elemItem.addContent(elemBarcode);

		// The barcode value goes in the element body, where readItem reads it back with getText.
		elemBarcode.setText(this.barcodeText);

		if (image == null)
		{
			XmlAttrs.setAttr(elemBarcode, "type", barcodeType);
			XmlAttrs.setAttr(elemBarcode, "subtype", subtype);
			XmlAttrs.setAttr(elemBarcode, "rotate", rotate);
			XmlAttrs.setAttr(elemBarcode, "fontcolorid", fontColorId);
			XmlAttrs.setAttr(elemBarcode, "fontid", fontId);
			XmlAttrs.setAttr(elemBarcode, "halign", hAlign);
			XmlAttrs.setAttr(elemBarcode, "valign", vAlign);
			XmlAttrs.setAttr(elemBarcode, "textvisible", textVisible);
			XmlAttrs.setAttr(elemBarcode, "borderid", borderId);
			XmlAttrs.setAttr(elemBarcode, "barwidthscale", barWidthScale);
			XmlAttrs.setAttr(elemBarcode, "barheightscale", barHeightScale);

			XmlAttrs.setAttr(elemBarcode, "pdfcolumns", pdfColumns);

			XmlAttrs.setAttr(elemBarcode, "barheightoption", barHeightOption);

			XmlAttrs.setAttr(elemBarcode, "qrcodeerrorcorrection", qrErrorCorrection);
			XmlAttrs.setAttr(elemBarcode, "qrcodecellsize", qrCellSize);

			XmlAttrs.setAttr(elemBarcode, "barwidthscale", barWidthScale);
			XmlAttrs.setAttr(elemBarcode, "barheightscale", barHeightScale);
			
			XmlAttrs.setAttr(elemBarcode, "barheightoption", barHeightOption);

			XmlAttrs.setAttr(elemBarcode, "qrcodeerrorcorrection", qrErrorCorrection);
			XmlAttrs.setAttr(elemBarcode, "qrcodecellsize", qrCellSize);
			XmlAttrs.setAttr(elemBarcode, "encodemode", encodeMode);
			XmlAttrs.setAttr(elemBarcode, "codabarstartchar", codabarStartChar);
			XmlAttrs.setAttr(elemBarcode, "codabarstopchar", codabarStopChar);
			XmlAttrs.setAttr(elemBarcode, "codabarchecksum", codabarChecksum);

			XmlAttrs.setAttr(elemBarcode, "datamatrixcellsize", dataMatrixCellSize);
			XmlAttrs.setAttr(elemBarcode, "maxicodemode", maxicodeMode);
		}

		// Image파일로 저장하고 XML파일에 저장 경로를 저장한다.
		else
		{
			// Set before encoding starts, and stays on the item afterwards, where getLoadType
			// returns it.
			this.loadType = 1;
			FileOutputStream fos = null;
			byte[] resBytes = null;
			try
			{
				if (this.image != null)
				{
					// Encoding into memory first means no file is opened when encoding throws:
					// resBytes stays null and the save step below is skipped.
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					if (this.image instanceof BufferedImage)
					{
						ImageIO.write((BufferedImage) this.image, "PNG", bos);
					}
					else
					{
						// Pictures that are not BufferedImages go through ImageObject.toPng.
						bos.write(ImageObject.toPng(this.image));
					}
					bos.close();
					resBytes = bos.toByteArray();
				}
			}
			catch (Exception ex)
			{}
			if (resBytes != null)
			{
				try
				{
					String fPath = this.getDocument().sourcePath;
					String fFileNm = getName();
					// The full path is the plain concatenation fPath + loadSrc. For example,
					// sourcePath "/r/" and loadSrc "a.png" give "/r/a.png".
					this.loadSrc = XmlAttrs.makeImageFileName(fPath, fFileNm);
					String fFile = fPath + this.loadSrc;

					fos = new FileOutputStream(fFile);
					fos.write(resBytes);

					// Added only after the bytes are written, so a failed save leaves no loadsrc
					// attribute.
					XmlAttrs.setAttr(elemBarcode, "loadsrc", this.loadSrc);
				}
				catch (Exception ex)
				{
					System.out.println(("Can't save Image[" + getName() + "]"));
				}
				finally
				{
					try
					{
						if (fos != null)
							fos.close();
					}
					catch (Exception ex)
					{}
				}
			}
		}

		// These two are written whichever branch ran.
		XmlAttrs.setAttr(elemBarcode, "loadtype", this.loadType);

		XmlAttrs.setAttr(elemBarcode, "borderid", this.borderId);
	}

	@Override
	final void writeXml(Writer writer, boolean subreport) throws IOException
	{
		// Attribute values are written exactly as they are; only the barcode text below goes
		// through escapeXml.
		writer.write("<Item ");
		super.writeAttributes(writer);
		writer.write(">\n");
		writer.write("<Barcode ");
		// 이미지가 없을 경우만 바코드 속성 기록
		if (image == null)
		{
			writer.write("type=\"" + barcodeType + "\" ");
			writer.write("subtype=\"" + subtype + "\" ");
			writer.write("rotate=\"" + rotate + "\" ");
			writer.write("fontcolorid=\"" + fontColorId + "\" ");
			writer.write("fontid=\"" + fontId + "\" ");
			writer.write("halign=\"" + hAlign + "\" ");
			writer.write("valign=\"" + vAlign + "\" ");
			// The boolean is written as "1" or "0".
			writer.write("textvisible=\"" + (textVisible ? "1" : "0") + "\" ");
			writer.write("barwidthscale=\""+barWidthScale+"\" ");
			writer.write("barheightscale=\""+barHeightScale+"\" ");

			writer.write("pdfcolumns=\""+pdfColumns+"\" ");

			writer.write("barheightoption=\""+barHeightOption+"\" ");
			
			writer.write("qrcodeerrorcorrection=\""+qrErrorCorrection+"\" ");
			writer.write("qrcodecellsize=\""+qrCellSize+"\" ");
			writer.write("encodemode=\""+encodeMode+"\" ");
			writer.write("codabarstartchar=\""+codabarStartChar+"\" ");
			writer.write("codabarstopchar=\""+codabarStopChar+"\" ");
			writer.write("codabarchecksum=\""+codabarChecksum+"\" ");

			writer.write("datamatrixcellsize=\""+dataMatrixCellSize+"\" ");
			writer.write("maxicodemode=\""+maxicodeMode+"\" ");
		}

		// Image파일로 저장하고 XML파일에 저장 경로를 저장한다.
		else
		{
			// Same save sequence as in appendXml, except a non-BufferedImage is converted here by
			// drawing it.
			this.loadType = 1;
			FileOutputStream fos = null;
			byte[] resBytes = null;
			try
			{
				if (this.image != null)
				{
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					  if(this.image instanceof BufferedImage)
					  {
						  ImageIO.write((BufferedImage) image, "PNG", bos);
					  }
					  // 이미지가 BufferedImage가 아닌경우 처리
					  else
					  {
						    // The buffer takes the picture's own size. A picture not yet loaded
						    // reports -1, which makes the BufferedImage constructor throw; the
						    // catch below then leaves resBytes null.
						    BufferedImage bimage = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
						    Graphics2D g2 = bimage.createGraphics();
						    g2.drawImage(image, 0, 0, null);
						    g2.dispose();
						    ImageIO.write(bimage, "PNG", bos);
					  }
					bos.close();
					resBytes = bos.toByteArray();
				}
			}
			catch (Exception ex)
			{}
			if (resBytes != null)
			{
				try
				{
					String fPath = this.getDocument().sourcePath;
					String fFileNm = getName();
					this.loadSrc = XmlAttrs.makeImageFileName(fPath, fFileNm);
					String fFile = fPath + this.loadSrc;

					fos = new FileOutputStream(fFile);
					fos.write(resBytes);

					// Written only once the file write has succeeded.
					writer.write("loadsrc=\"" + loadSrc + "\" ");
				}
				catch (Exception ex)
				{
					System.out.println(("Can't save Image[" + getName() + "]"));
				}
				finally
				{
					try
					{
						if (fos != null)
							fos.close();
					}
					catch (Exception ex)
					{}
				}
			}
		}

		writer.write("loadtype=\"" + this.loadType + "\" ");
		// borderid closes the Barcode start tag, so it must remain the last attribute written.
		writer.write("borderid=\"" + this.borderId + "\">");

		writer.write(new StringBuilder().append(StrUtil.escapeXml(barcodeText)).append("</").append("Barcode").append(">\n").toString());
		writer.write("</Item>\n");
	}

	/**
	 * Returns the number of bytes written. That is the 6 bytes of "<Item ", plus whatever
	 * writeAttributeBytes reports, plus the UTF-8 length of the rest of the markup.
	 */
	@Override
	final long writeToStream(OutputStream output, boolean subreport) throws IOException
	{
		String str = "";
		int size = 0;

		str += "<Item ";
		byte[] bytes = str.getBytes("UTF-8");
		output.write(bytes);
		size += bytes.length;

		size += super.writeAttributeBytes(output);

		// The remaining markup is collected in one string and written once at the end. Its size is
		// counted in UTF-8 bytes, not characters; a Korean character counts as 3 bytes.
		str = new StringBuilder().append(">\n").append("<Barcode ").toString();
		// 이미지가 없을 경우만 바코드 속성 기록
		if (image == null)
		{
			str += "type=\"" + barcodeType + "\" ";
			str += "subtype=\"" + subtype + "\" ";
			str += "rotate=\"" + rotate + "\" ";
			str += "fontcolorid=\"" + fontColorId + "\" ";
			str += "fontid=\"" + fontId + "\" ";
			str += "halign=\"" + hAlign + "\" ";
			str += "valign=\"" + vAlign + "\" ";
			str += "textvisible=\"" + (textVisible ? "1" : "0") + "\" ";
			str += "barwidthscale=\"" + barWidthScale + "\" ";
			str += "barheightscale=\"" + barHeightScale + "\" ";
			str += "pdfcolumns=\"" + pdfColumns + "\" ";
			str += "barheightoption=\"" + barHeightOption + "\" ";
			str += "qrcodeerrorcorrection=\"" + qrErrorCorrection + "\" ";
			str += "qrcodecellsize=\"" + qrCellSize + "\" ";
			str += "encodemode=\"" + encodeMode + "\" ";
			str += "codabarstartchar=\"" + codabarStartChar + "\" ";
			str += "codabarstopchar=\"" + codabarStopChar + "\" ";
			str += "codabarchecksum=\"" + codabarChecksum + "\" ";

			str += "datamatrixcellsize=\"" + dataMatrixCellSize + "\" ";
			str += "maxicodemode=\"" + maxicodeMode + "\" ";
		}

		// Image파일로 저장하고 XML파일에 저장 경로를 저장한다.
		else
		{
			// Same PNG encoding and file save as in writeXml; only the close failure is reported
			// differently.
			this.loadType = 1;
			FileOutputStream fos = null;
			byte[] resBytes = null;
			try
			{
				if (this.image != null)
				{
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					  if(this.image instanceof BufferedImage)
					  {
						  ImageIO.write((BufferedImage) image, "PNG", bos);
					  }
					  // 이미지가 BufferedImage가 아닌경우 처리
					  else
					  {
						    BufferedImage bimage = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_ARGB);
						    Graphics2D g2 = bimage.createGraphics();
						    g2.drawImage(image, 0, 0, null);
						    g2.dispose();
						    ImageIO.write(bimage, "PNG", bos);
					  }
					bos.close();
					resBytes = bos.toByteArray();
				}
			}
			catch (Exception ex)
			{}
			if (resBytes != null)
			{
				try
				{
					String fPath = this.getDocument().sourcePath;
					String fFileNm = getName();
					this.loadSrc = XmlAttrs.makeImageFileName(fPath, fFileNm);
					String fFile = fPath + this.loadSrc;

					fos = new FileOutputStream(fFile);
					fos.write(resBytes);

					str += "loadsrc=\"" + loadSrc + "\" ";
				}
				catch (Exception ex)
				{
					System.out.println(("Can't save Image[" + getName() + "]"));
				}
				finally
				{
					try
					{
						if (fos != null)
							fos.close();
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}
		}

		str += "loadtype=\"" + this.loadType + "\" ";
		str += "borderid=\"" + this.borderId + "\">";

		str += new StringBuilder().append(StrUtil.escapeXml(barcodeText)).append("</").append("Barcode").append(">\n").toString();
		str += "</Item>\n";

		// The second and last write, which carries the Barcode element and the closing Item tag.
		bytes = str.getBytes("UTF-8");
		output.write(bytes);
		size += bytes.length;

		return size;
	}


	// ////////////////////////////////////////////////////////////////
	// Functions and Getter
	// ////////////////////////////////////////////////////////////////

	// XML Reader - writeXml()의 역
	static final ReportItem2 readItem(Element elemItem, ReportDocument appHeader)
	{

		// The document is set before anything else, because the create methods called at the end
		// read colours and fonts from it.
		BarcodeItem bar = new BarcodeItem();
		bar.setDocument(appHeader);
		ReportItem2.readAttributes(bar, elemItem);

		// Barcode
		Element elemBarcode = elemItem.getChild("Barcode");

		bar.barcodeType = XmlAttrs.getIntAttr(elemBarcode, "type");
		bar.subtype = XmlAttrs.getAttr(elemBarcode, "subtype");
		bar.rotate = XmlAttrs.getIntAttr(elemBarcode, "rotate");
		bar.barcodeText = elemBarcode.getText();
		bar.fontColorId = XmlAttrs.getAttr(elemBarcode, "fontcolorid");
		bar.fontId = XmlAttrs.getAttr(elemBarcode, "fontid");
		bar.hAlign = XmlAttrs.getIntAttr(elemBarcode, "halign");
		bar.vAlign = XmlAttrs.getIntAttr(elemBarcode, "valign");
		bar.textVisible = XmlAttrs.getBoolAttr(elemBarcode, "textvisible");
		bar.borderId = XmlAttrs.getAttr(elemBarcode, "borderid");
		bar.loadType = XmlAttrs.getIntAttr(elemBarcode, "loadtype");

		if (bar.loadType == 1)
		{
			bar.loadSrc = XmlAttrs.getAttr(elemBarcode, "loadsrc");
			// loadSrc is appended to the document's sourcePath in the same way the writers built
			// the file name.
			String path = appHeader.sourcePath + bar.loadSrc;

			try
			{
				// The prefix test ignores case, and the length guard keeps substring from throwing
				// on paths shorter than 7 characters.
				if (path.length() >= 7 && (path.substring(0, 7)).equalsIgnoreCase("HTTP://"))
				{
					URL url = new URL(path);
					bar.image = ImageIO.read(url);
				}
				else
				{
					File in = new File(path);
					// A local file is read only when its canonical path lies under the report's
					// folder. Otherwise a message is printed and image stays null.
					if (isInsideBaseFolder(appHeader.sourcePath, in))
					{
						bar.image = ImageIO.read(in);
					}
					else
					{
						System.out.println(" UbiBarcodeItem: invalid loadsrc [" + bar.loadSrc + "]");
					}
				}
			}
			catch (Exception ex)
			{
				// Any read failure leaves image null, but the item is still returned.
				System.out.println(" UbiBarcodeItem: " + ex.getMessage());
			}

		}
		else
		{
			bar.barWidthScale = XmlAttrs.getDoubleAttr(elemBarcode, "barwidthscale");			
			bar.barHeightScale = XmlAttrs.getDoubleAttr(elemBarcode, "barheightscale");
			// Only pdfcolumns gets an explicit default here; the other reads rely on XmlAttrs' own
			// defaults for missing attributes.
			bar.pdfColumns = XmlAttrs.getIntAttr(elemBarcode, "pdfcolumns", 5);
			
			bar.barHeightOption = XmlAttrs.getIntAttr(elemBarcode, "barheightoption");

			bar.qrErrorCorrection = XmlAttrs.getAttr(elemBarcode, "qrcodeerrorcorrection");
			bar.qrCellSize = XmlAttrs.getIntAttr(elemBarcode, "qrcodecellsize");

			bar.codabarStartChar =  XmlAttrs.getAttr(elemBarcode, "codabarstartchar");			
			bar.encodeMode = XmlAttrs.getAttr(elemBarcode, "encodemode");
			bar.codabarStopChar = XmlAttrs.getAttr(elemBarcode, "codabarstopchar");
			bar.codabarChecksum = XmlAttrs.getIntAttr(elemBarcode, "codabarchecksum");

			bar.dataMatrixCellSize = XmlAttrs.getIntAttr(elemBarcode, "datamatrixcellsize");
			bar.maxicodeMode = XmlAttrs.getIntAttr(elemBarcode, "maxicodemode");

			// 로딩시 바코드 생성
			bar.createBarCode();
			bar.createPdf417();
			bar.createDataMatrix();
			bar.createQrCode();
		}

		return bar;
	}

	private static boolean isInsideBaseFolder(String basePath, File file) throws IOException
	{
		// Appending "x" makes getParentFile give the folder sourcePath points into. For example,
		// "/reports/" becomes "/reports/x", whose parent is "/reports", and "/reports/a" becomes
		// "/reports/ax", with the same parent. If there is no parent, the current directory is
		// used.
		File baseDir = new File(basePath + "x").getParentFile();
		String base = (baseDir == null ? new File(".") : baseDir).getCanonicalPath();
		// The trailing separator stops a sibling such as "/reports2/img.png" from matching the
		// base "/reports". Canonical paths resolve ".." segments before the comparison.
		if (!base.endsWith(File.separator))
			base += File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Renames the font, font colour and border ids the way the document renames its tables when
	 * it merges another document.
	 */
	@Override
	final void prefixIds(int prefix)
	{
		// For example, prefix 3 turns fontId "f1" into "3_f1", and likewise for the colour and
		// border ids.
		super.prefixIds(prefix);
		this.fontColorId = prefix + "_" + this.fontColorId;
		this.fontId = prefix + "_" + this.fontId;
		this.borderId = prefix + "_" + this.borderId;
	}

	public final int getBarcodeType()
	{
		return this.barcodeType;
	}

	public final int getRotate()
	{
		return rotate;
	}

	/**
	 * Package-private, unlike the public getters around it.
	 */
	final String getFontId()
	{
		return fontId;
	}

	public final String getBorderId()
	{
		return this.borderId;
	}

	public final int getLoadType()
	{
		return this.loadType;
	}

	public final String getLoadSrc()
	{
		return this.loadSrc;
	}

	public final Image getImage()
	{
		return this.image;
	}

	public final BarCode getBarCode()
	{
		return barCode;
	}

	public final PDF417 getPdf417()
	{
		return pdf417;
	}

	public final DataMatrix getDataMatrix()
	{
		return dataMatrix;
	}

	public final QRCode getQrCode()
	{
		return qrCode;
	}
	
	private final void createBarCode()
	{
		// Colour and font ids are resolved through the document at build time. A later change to
		// the ids or the document needs a new createBarCode call to take effect.
		ColorObject bg = getDocument().getColor(getBgColorId());
		ColorObject fontColor = getDocument().getColor(fontColorId);

		FontStyle font = getDocument().getFont(fontId);

		// The font is rebuilt from the FontStyle's name, style and size. The box size comes from
		// the item's own width and height.
		this.barCode = new com.quadebex.viewer.report.barcode.BarCode(this.barcodeType, this.subtype, bg.getColor(), null, fontColor.getColor(), new Font(font.getName(), font.getStyle(), font.getSize()), this.hAlign, this.vAlign, getWidth(), getHeight(), this.barcodeText, this.textVisible);
		
		this.barCode.setBarWidthScale(barWidthScale); // 모듈폭 증가 적용.
		
		this.barCode.setBarHeightOption(barHeightOption); // 코드 39 높이 옵션
	
}

	private final void createPdf417()
	{
		ColorObject bg = getDocument().getColor(getBgColorId());
		// PDF417 takes only the background colour, alignment, size and text from the item, then
		// the height scale and column count.
		this.pdf417 = new com.quadebex.viewer.report.barcode.PDF417(bg.getColor(), this.hAlign, this.vAlign, getWidth(), getHeight(), this.barcodeText);
		this.pdf417.setHeightScale(this.barHeightScale);
		this.pdf417.setPDFColumns(this.pdfColumns);
	}

	private final void createDataMatrix()
	{
		ColorObject bg = getDocument().getColor(getBgColorId());
		
		// Unlike the QR and PDF417 encoders, DataMatrix also receives the subtype.
		this.dataMatrix = new com.quadebex.viewer.report.barcode.DataMatrix(this.subtype, bg.getColor(), this.hAlign, this.vAlign, getWidth(), getHeight(), this.barcodeText);
		this.dataMatrix.setDotPixels(dataMatrixCellSize); // 데이터 매트릭스 셀 사이즈 적용.
	 	this.dataMatrix.setEncodeMode(encodeMode); // 데이터 매트릭스 엔코딩 모드
	}

	private final void createQrCode()
	{
		ColorObject bg = getDocument().getColor(getBgColorId());
		
		// Error correction, cell size and encode mode are applied after construction, so they must
		// be set before the encoder is used.
		this.qrCode = new com.quadebex.viewer.report.barcode.QRCode(bg.getColor(), this.hAlign, this.vAlign, getWidth(), getHeight(), this.barcodeText);
		qrCode.setQrcodeErrorCorrect(qrErrorCorrection); // QR 코드 오류보정 능력적용
		qrCode.setCellSize(qrCellSize); // 셀 사이즈 적용. 
		
		qrCode.setQrcodeEncodeMode(encodeMode); // QR 코드 모드 적용.
		
}
}
