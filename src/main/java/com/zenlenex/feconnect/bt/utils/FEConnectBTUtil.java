/*
 * Static helpers that render device data as text or files and adapt a Section/Field tree to the
 * connected device. The report and template builders walk that tree recursively, and the report
 * formats plain numbers through getDecimalFormatForField. The bit decoders each scan a fixed bit
 * range of the device bit value for its lowest set bit and map it to an enum.
 * checkSectionDataConstraints uses three of these decoders to relabel fields and choices and to
 * prune and rename sections in place. The log helpers format fault, start and config-change
 * LogObject lists through shared string resources, either as an email body with a device header or
 * as a CSV file in the cache directory.
 */
package com.zenlenex.feconnect.bt.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.zenlenex.feconnect.R;
import com.zenlenex.feconnect.bt.bluetooth.util.LogObject;
import com.zenlenex.feconnect.bt.database.objects.Device;
import com.zenlenex.feconnect.bt.database.objects.EnumeratedValue;
import com.zenlenex.feconnect.bt.database.objects.Field;
import com.zenlenex.feconnect.bt.database.objects.Section;
import com.zenlenex.feconnect.bt.database.objects.SubmenuField;
import com.zenlenex.feconnect.bt.database.objects.Template;
import com.zenlenex.feconnect.bt.database.objects.TemplateField;
import com.zenlenex.feconnect.bt.enums.ControlOutput;
import com.zenlenex.feconnect.bt.enums.InputPower;
import com.zenlenex.feconnect.bt.enums.ModelSeries;
import com.zenlenex.feconnect.bt.enums.RunType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FEConnectBTUtil
{
	/**
	 * Picks the pattern from the field's multiplier: exactly 0.1f gives one decimal place, exactly
	 * 0.01f gives two, and any other multiplier rounds to a whole number. With units "V" and
	 * multiplier 0.1f, the value 230.46 formats as "230.5 V".
	 */
	public static DecimalFormat getDecimalFormatForField(Field field, boolean showUnits)
	{
		String formatPattern = "###";
		if (field.getMultiplier() == 0.1f)
		{
			formatPattern = "##0.0";
		}
		else if (field.getMultiplier() == 0.01f)
		{
			formatPattern = "##0.00";
		}

		if (showUnits && StringUtils.isNotEmpty(field.getUnits()))
		{
			// Units are wrapped in single quotes so DecimalFormat prints them as literal text
			// rather than reading characters such as '%' or '#' as pattern symbols; the leading
			// space becomes part of the output.
			formatPattern += " \'" + field.getUnits() + "\'";
		}

		DecimalFormat ret = new DecimalFormat(formatPattern);
		// Decimal and grouping symbols follow the device locale, so the same value may print as
		// "230,5" where a comma is the decimal separator.
		ret.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.getDefault()));
		return ret;
	}// END OF getDecimalFormatForField

	/**
	 * Flattens a Section tree into TemplateField rows tied to the given template. It works
	 * depth-first and places all subsection rows ahead of this section's own fields, and each
	 * field row is followed directly by its subfields' rows; only one level of subfields is read.
	 */
	public static List<TemplateField> buildTemplateFieldList(Template template, Section section)
	{
		List<TemplateField> ret = new ArrayList<TemplateField>();

		// get template fields for subsections
		for (Section s : section.getSubsections())
		{
			ret.addAll(buildTemplateFieldList(template, s));
		}

		// get template fields for this section
		for (Field f : section.getFields())
		{
			// build template field object
			TemplateField rslt = new TemplateField();
			rslt.setTemplate(template);
			rslt.setFieldAddress(f.getAddress());

			if (f.getValue() != null)
			{
				rslt.setValue(f.getValue());
			}
			else
			{
				// A missing value is stored as 0, so no row is saved with a null value; this also
				// applies to an unset model name at address 214.
				rslt.setValue(Float.valueOf(0));
			}

			// address 214 holds the model name string
			if (f.getAddress() == 214)
			{
				// Only rows at address 214 get an explicit value type; every other row keeps
				// TemplateField's default.
				rslt.setValueType("string");
			}

			rslt.setMultiplier(f.getMultiplier());

			ret.add(rslt);

			// get subfield template fields
			for (Field sf : f.getSubfields())
			{
				// Subfield rows get the same treatment as their parent's row, including the 0
				// default and the 214 string marker, but their own subfields are not visited.
				TemplateField subRslt = new TemplateField();
				subRslt.setTemplate(template);
				subRslt.setFieldAddress(sf.getAddress());

				if (sf.getValue() != null)
				{
					subRslt.setValue(sf.getValue());
				}
				else
				{
					subRslt.setValue(Float.valueOf(0));
				}

				if (sf.getAddress() == 214)
				{
					subRslt.setValueType("string");
				}

				subRslt.setMultiplier(sf.getMultiplier());

				ret.add(subRslt);
			}
		}// END OF FOR LOOP

		return ret;
	}// END OF buildTemplateFieldList

	/**
	 * Builds the email body: a device header, then every fault entry, then start entries, then
	 * config-change entries, each followed by a blank line. The order of arguments in each
	 * getString call must match the placeholders of its string resource.
	 */
	public static String getLogsContent(Context context, List<LogObject> logObjectsFault, List<LogObject> logObjectsConfigChange, List<LogObject> logObjectsStart, Device device)
	{
		StringBuilder output = new StringBuilder();

		// add the header for email
		output.append(context.getResources().getString(R.string.bt_email_text));
		output.append('\n');
		output.append(context.getResources().getString(R.string.bt_email_text_make));
		output.append('\n');
		output.append(context.getResources().getString(R.string.bt_email_text_model, device.getTranslatedName(context)));
		output.append('\n');
		output.append(context.getResources().getString(R.string.bt_email_text_io_version, device.getIOBoardFirmware()));
		output.append('\n');
		output.append(context.getResources().getString(R.string.bt_email_text_meter_version, device.getMeterBoardFirmware()));
		output.append('\n');
		output.append(context.getResources().getString(R.string.bt_email_text_firmware_version, device.getPackageVersion()));
		output.append('\n');
		output.append(context.getResources().getString(R.string.bt_email_text_serial_number, device.getSerial()));
		output.append('\n');
		output.append(context.getResources().getString(R.string.bt_email_text_logs));
		output.append('\n');

		// iterate through fault log list
		for (LogObject lo : logObjectsFault)
		{
			// Fifteen values fill each fault entry. createCachedLogCsvFile uses the same resource
			// and argument order, so changing this format string changes both outputs.
			output.append(context.getResources().getString(R.string.bt_email_text_logs_fault, lo.getFault(), lo.getAbVoltage(), lo.getBcVoltage(), lo.getCaVoltage(), lo.getPhaseACurrent(), lo.getPhaseBCurrent(), lo.getPhaseCCurrent(),
					lo.getPowerFactor(), lo.getAlarm1(), lo.getAlarm2(), lo.getAlarm3(), lo.getMotorState(), lo.getInputStates(), lo.getDate(), lo.getTime()));
			output.append("\n\n");
		}// END OF FAULT LOG LOOP

		// start log
		// need a space for the email
		String preface = context.getResources().getString(R.string.bt_email_text_logs_start_prefix) + " ";

		for (LogObject lo : logObjectsStart)
		{

			// Sixteen values fill each start entry, and the prefix built above is written again in
			// front of every entry rather than once per section.
			String startOutput = context.getResources().getString(R.string.bt_email_text_logs_start, lo.getAbVoltage(), lo.getBcVoltage(), lo.getCaVoltage(), lo.getAbMinVoltage(), lo.getBcMinVoltage(), lo.getCaMinVoltage(),
					lo.getPhaseACurrent(), lo.getPhaseBCurrent(), lo.getPhaseCCurrent(), lo.getPeakInrush(), lo.getPowerFactor(), lo.getSystemState(), lo.getHoaMode(), lo.getMotorState(),
					lo.getDate(), lo.getTime());

			output.append(preface);
			output.append(startOutput);
			output.append("\n\n");
		}// END OF START LOG LOOP

		// config change
		// need a space for the email
		preface = context.getResources().getString(R.string.bt_email_text_logs_config_change_prefix) + " ";
		for (LogObject lo : logObjectsConfigChange)
		{
			// The first placeholder gets an empty string here, so the email leaves the address
			// out, while the CSV variant fills it with lo.getAddress().
			String configChangeOutput = context.getResources().getString(R.string.bt_email_text_logs_config_change, "", lo.getAddressEnumeration(), lo.getAddressValue(), lo.getDate(), lo.getTime());

			output.append(preface);
			output.append(configChangeOutput);
			output.append("\n\n");
		}// END OF OF CONFIG CHANGE LOOP
		return output.toString();
	}// END OF getLogsContent

	/**
	 * Writes the three log lists to logs.csv in the app cache directory and returns that file.
	 * There is no device header, and each prefix is followed by ", " so that it forms its own
	 * leading column. Any IOException from creating or writing the file passes to the caller.
	 */
	public static File createCachedLogCsvFile(Context context, List<LogObject> logObjectsFault, List<LogObject> logObjectsConfigChange, List<LogObject> logObjectsStart, String currentLogIndicator)
			throws IOException
	{
		StringBuilder output = new StringBuilder();

		for (LogObject lo : logObjectsFault)
		{
			output.append(context.getResources().getString(R.string.bt_email_text_logs_fault, lo.getFault(), lo.getAbVoltage(), lo.getBcVoltage(), lo.getCaVoltage(), lo.getPhaseACurrent(), lo.getPhaseBCurrent(), lo.getPhaseCCurrent(),
					lo.getPowerFactor(), lo.getAlarm1(), lo.getAlarm2(), lo.getAlarm3(), lo.getMotorState(), lo.getInputStates(), lo.getDate(), lo.getTime()));
			output.append("\n\n");
		}

		String preface = context.getResources().getString(R.string.bt_email_text_logs_start_prefix) + ", ";
		for (LogObject lo : logObjectsStart)
		{
			String startOutput = context.getResources().getString(R.string.bt_email_text_logs_start, lo.getAbVoltage(), lo.getBcVoltage(), lo.getCaVoltage(), lo.getAbMinVoltage(), lo.getBcMinVoltage(), lo.getCaMinVoltage(),
					lo.getPhaseACurrent(), lo.getPhaseBCurrent(), lo.getPhaseCCurrent(), lo.getPeakInrush(), lo.getPowerFactor(), lo.getSystemState(), lo.getHoaMode(), lo.getMotorState(),
					lo.getDate(), lo.getTime());

			output.append(preface);
			output.append(startOutput);
			output.append("\n\n");
		}

		preface = context.getResources().getString(R.string.bt_email_text_logs_config_change_prefix) + ", ";
		for (LogObject lo : logObjectsConfigChange)
		{
			String configChangeOutput = context.getResources().getString(R.string.bt_email_text_logs_config_change, lo.getAddress(), lo.getAddressEnumeration(), lo.getAddressValue(), lo.getDate(), lo.getTime());

			output.append(preface);
			output.append(configChangeOutput);
			output.append("\n\n");
		}

		if (currentLogIndicator != null)
		{
			// The optional indicator becomes a final record with an empty first column.
			// toUpperCase applies to the whole formatted string under the default locale, so
			// "active" becomes ", ACTIVE" followed by a blank line.
			output.append(String.format(", %s\n\n", currentLogIndicator).toUpperCase());
		}

		// The file name is fixed, so every call reuses the same cache file.
		File csvFile = new File(context.getCacheDir(), "logs.csv");
		if (!csvFile.exists())
		{
			csvFile.createNewFile();
		}

		// Opening the stream truncates any earlier content, so the file holds only this call's
		// output, encoded as UTF-8.
		FileOutputStream fos = new FileOutputStream(csvFile);
		OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF8");
		PrintWriter pw = new PrintWriter(osw);
		pw.print(output.toString());
		pw.flush();
		// Closing the PrintWriter also closes the wrapped writer and the file stream.
		pw.close();

		return csvFile;
	}// END OF createCachedLogCsvFile

	/**
	 * Emits this section's fields (each followed by its subfields) before descending into the
	 * subsections in list order, giving one "name: value" line per field.
	 */
	public static String getReport(Context c, Section section)
	{
		StringBuilder ret = new StringBuilder();

		for (Field f : section.getFields())
		{
			ret.append(getReport(c, f));
		}

		for (Section s : section.getSubsections())
		{
			ret.append(getReport(c, s));
		}

		return ret.toString();
	}// END OF getReport

	// for getReport
	private static String getReport(Context c, Field field)
	{
		// The value text is chosen in this order: "N/A" for a null value, the trimmed text at
		// address 214, a matching submenu label, or the number formatted with its units.
		StringBuilder ret = new StringBuilder();

		// add field name
		ret.append(field.getTranslatedName(c));
		ret.append(": ");

		// add field value
		if (field.getValue() == null)
		{
			ret.append("N/A");
		}
		else if (field.getAddress() == 214)
		{
			// Precondition: the value at address 214 must be a String and every other non-null
			// value a Float, or these casts throw ClassCastException.
			String modelName = (String) field.getValue();
			modelName = modelName.trim();
			ret.append(modelName);
		}
		else
		{
			float val = (Float) field.getValue();

			if (!field.getSubmenuFields().isEmpty())
			{
				String displayValue = "N/A";
				for (SubmenuField subField : field.getSubmenuFields())
				{
					// The first submenu entry whose value equals val supplies the label. For
					// example, a value of 2.0 with entries valued 1 and 2 shows the name of entry
					// 2, and a value with no matching entry shows "N/A".
					if (subField.getValue() == val)
					{
						displayValue = subField.getTranslatedName(c);
						break;
					}
				}
				ret.append(displayValue);
			}// END OF IF (HAS SUBMENU FIELDS)
			else
			{
				DecimalFormat df = getDecimalFormatForField(field, true);
				ret.append(df.format(val));
			}// END OF ELSE (NO SUBMENU FIELDS)
		}// END OF ELSE (DATA TYPE ISN'T STRING)

		ret.append("\n");

		// add subfields
		for (Field subField : field.getSubfields())
		{
			// Subfields are reported right after their parent's line, and because this call
			// recurses, subfields nested at any depth are included.
			ret.append(getReport(c, subField));
		}

		return ret.toString();
	}// END OF getReport

	public static float convertDpToPixel(float dp, Context context)
	{
		// Android's baseline density is 160 dpi, so 10 dp on a 320 dpi screen gives 10 × 2 = 20
		// px. Dividing by 160f keeps fractional ratios, such as 1.5 at 240 dpi.
		float px = dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
		return px;
	}

	/**
	 * Returns the series for the lowest set bit among bits 0 to 5. For example, 0x24 (bits 2 and
	 * 5) gives SUBMONITOR_EU. A value with none of these bits set also yields IMS, because
	 * bitLocation starts at 0.
	 */
	public static ModelSeries getModelSeriesFromBitValue(int value)
	{
		// initialize default
		int bitLocation = 0;

		// iterate through bits until we get a 1
		for (int i = 0; i < 6; i++)
		{
			if (((value >> i) & 1) == 1)
			{
				bitLocation = i;// bit# = loop value
				break;
			}
		}

		ModelSeries ret;
		switch (bitLocation)
		{
		case 0:// 0001
			ret = ModelSeries.IMS;
			break;
		case 1:// 0010
			ret = ModelSeries.IMPR;
			break;
		case 2:// 0100
			ret = ModelSeries.SUBMONITOR_EU;
			break;
		case 3:// 1000
			ret = ModelSeries.SUBMONITOR_US;
			break;
		case 4:// 0001 0000
			ret = ModelSeries.SMS;
			break;
		case 5:// 0010 0000
			ret = ModelSeries.EMS;
			break;
		default:
			ret = ModelSeries.NONE;
			break;
		}// END OF SWITCH

		return ret;
	}// END OF getModelSeriesFromBitValue

	/**
	 * Reads bits 9 to 11 and returns the output type for the lowest set bit, so 0x600 (bits 9 and
	 * 10) gives DUAL_TRIACS. If none is set, bitLocation stays 0, which matches no case, so NONE
	 * is returned.
	 */
	public static ControlOutput getControlOutputFromBitValue(int value)
	{
		// initialize default
		int bitLocation = 0;

		int start = 9;
		int end = start + 3;
		// iterate through bits until we get a 1
		for (int i = start; i < end; i++)
		{
			if (((value >> i) & 1) == 1)
			{
				bitLocation = i;// bit# = loop value
				break;
			}
		}

		ControlOutput ret;
		switch (bitLocation)
		{
		case 9:// 0010 0000 0000
			ret = ControlOutput.DUAL_TRIACS;
			break;
		case 10:// 0100 0000 0000
			ret = ControlOutput.SINGLE_TRIAC;
			break;
		case 11:// 1000 0000 0000
			ret = ControlOutput.TWENTY_FOUR_VDC_PWM;
			break;
		default:
			// Shouldn't happen
			ret = ControlOutput.NONE;
			break;
		}// END OF SWITCH

		return ret;
	}// END OF getControlOutputFromBitValue

	/**
	 * Same lowest-set-bit scan over bits 12 to 16: 0x6000 (bits 13 and 14) gives TWO_SPEED, and a
	 * value with none of them set gives NONE.
	 */
	public static RunType getRunTypeFromBitValue(int value)
	{
		// initialize default

		int start = 12;
		int end = start + 5;
		int bitLocation = 0;

		// iterate through bits until we get a 1
		for (int i = start; i < end; i++)
		{
			if (((value >> i) & 1) == 1)
			{
				bitLocation = i;// bit# = loop value
				break;
			}
		}

		RunType ret;
		switch (bitLocation)
		{
		case 12:// 0001 0000 0000 0000
			ret = RunType.REDUCED_VOLTAGE;
			break;
		case 13:// 0010 0000 0000 0000
			ret = RunType.TWO_SPEED;
			break;
		case 14:// 0100 0000 0000 0000
			ret = RunType.PART_WINDING;
			break;
		case 15:// 1000 0000 0000 0000
			ret = RunType.WYE_DELTA;
			break;
		case 16:// 1 0000 0000 0000 0000
			ret = RunType.ACROSS_THE_LINE;
			break;
		default:
			// Shouldn't happen
			ret = RunType.NONE;
			break;
		}// END OF SWITCH

		return ret;
	}// END OF getRunTypeFromBitValue

	/**
	 * Scans only bits 17 and 18: 0x40000 (bit 18) gives THREE_PHASE, both bits set gives
	 * SINGLE_PHASE, and neither gives NONE.
	 */
	public static InputPower getInputPowerFromBitValue(int value)
	{
		// initialize default

		int start = 17;
		int end = start + 2;
		int bitLocation = 0;

		// iterate through bits until we get a 1
		for (int i = start; i < end; i++)
		{
			if (((value >> i) & 1) == 1)
			{
				bitLocation = i;// bit# = loop value
				break;
			}
		}

		InputPower ret;
		switch (bitLocation)
		{
		case 17:// 0010 0000 0000 0000 0000
			ret = InputPower.SINGLE_PHASE;
			break;
		case 18:// 0100 0000 0000 0000 0000
			ret = InputPower.THREE_PHASE;
			break;
		default:
			// Shouldn't happen
			ret = InputPower.NONE;
			break;
		}// END OF SWITCH

		return ret;
	}// END OF getInputPowerFromBitValue

	public static float calculateVoltageTripPoint(float ratedVoltage, float tripPercent)
	{
		// tripPercent is a percentage, so 460 V at 90 gives 460 × 90 / 100 = 414 V.
		return ((ratedVoltage * tripPercent) / 100);
	}// END OF calculateVoltageTripPoint

	/**
	 * Result is in kW. For example, 10 A × 1.15 service factor × 460 V × 0.85 × √3 ≈ 7788 W, which is 7.788 kW;
	 * at 100 percent that is also the trip point.
	 */
	public static float calculatePowerTripPoint(float fla, float serviceFactor, float voltage, float tripPercent)
	{
		// P = sqrt(3) * I * service factor * V, scaled by a 0.85 factor

		double ret = (fla * serviceFactor * voltage * .85f);
		// The product above is computed in float and then widened to double, so only the √3 factor
		// and the later steps run in double precision.
		ret *= Math.sqrt(3);
		ret /= 1000;// formula is in terms of W, not kW

		// multiply by tripPercent to get trip point
		ret *= tripPercent;
		// At 90 percent, the javadoc's 7.788 kW becomes 7.788 × 90 / 100 ≈ 7.009 kW.
		ret /= 100;

		// convert from double to float
		return Double.valueOf(ret).floatValue();
	}// END OF calculatePowerTripPoint

	/**
	 * Adjusts the tree in place for the selected device. Series, run type and input power decoded
	 * from its bit value choose labels for three data fields, the motor FLA field and the
	 * control-mode choices, remove an empty Outputs section, and name the RS-485 section. Nothing
	 * is returned; callers see the changes through the objects passed in.
	 */
	public static void checkSectionDataConstraints(Context context, Device selectedDevice, Section fullSectionList, Section dataSection, Field motorFLA, Field controlMode)
	{
		ModelSeries modelSeries = getModelSeriesFromBitValue(selectedDevice.getBitValue());
		RunType runType = FEConnectBTUtil.getRunTypeFromBitValue(selectedDevice.getBitValue());
		InputPower inputPower = FEConnectBTUtil.getInputPowerFromBitValue(selectedDevice.getBitValue());
		Field threePhaseVoltage = null;
		Field phaseBCurrent = null;
		Field threePhaseVoltageMin = null;
		// check the min/average voltage & currents and check the labels
		for (Section s : dataSection.getSubsections())
		{
			// Only fields directly inside each data subsection are searched, not subfields or
			// deeper sections, and if an address appears more than once the last match wins.
			for (Field field : s.getFields())
			{
				if (field.getAddress() == 0)
				{
					threePhaseVoltage = field;
				}
				else if (field.getAddress() == 11)
				{
					phaseBCurrent = field;
				}
				else if (field.getAddress() == 10)
				{
					threePhaseVoltageMin = field;
				}
			}
		}
		if (threePhaseVoltage != null)
		{
			// When input power decodes to NONE, all three data fields keep their existing labels.
			if (inputPower == InputPower.THREE_PHASE)
			{
				threePhaseVoltage.setTranslatedResourceId(R.string.bt_data_field_0_average_voltage);
			}
			else if (inputPower == InputPower.SINGLE_PHASE)
			{
				threePhaseVoltage.setTranslatedResourceId(R.string.bt_data_field_0_l_l_voltage);
			}
		}
		if (threePhaseVoltageMin != null)
		{
			if (inputPower == InputPower.THREE_PHASE)
			{
				threePhaseVoltageMin.setTranslatedResourceId(R.string.bt_data_field_10_ca_min_voltage);
			}
			else if (inputPower == InputPower.SINGLE_PHASE)
			{
				threePhaseVoltageMin.setTranslatedResourceId(R.string.bt_data_field_10_min_l_l_voltage);
			}
		}
		if (phaseBCurrent != null)
		{
			if (inputPower == InputPower.THREE_PHASE)
			{
				phaseBCurrent.setTranslatedResourceId(R.string.bt_data_field_11_average_current);
			}
			else if (inputPower == InputPower.SINGLE_PHASE)
			{
				phaseBCurrent.setTranslatedResourceId(R.string.bt_data_field_11_line_current);
			}
		}// END OF PHASE B CURRENT IF
		if (motorFLA != null)
		{
			// A two-speed run type takes priority. Otherwise a control-mode value of 1 selects the
			// SFA label and any other value the FLA label, and a missing control mode or value
			// leaves the label unchanged. The value must be a Float.
			if (runType == RunType.TWO_SPEED)
			{
				motorFLA.setTranslatedResourceId(R.string.bt_data_field_26_high_speed_fla);
			}
			else
			{
				if (controlMode != null && controlMode.getValue() != null)
				{
					if (((Float) controlMode.getValue()) == 1f)
					{
						motorFLA.setTranslatedResourceId(R.string.bt_data_field_26_sfa);
					}
					else
					{
						motorFLA.setTranslatedResourceId(R.string.bt_data_field_26_fla);
					}
				}
			}
		}

		// fan is only for the EMS
		if (controlMode != null)
		{
			// Only enumerated values 1 and 2 are relabeled, and only for EMS and the SMS and
			// submonitor series; IMS, IMPR and NONE keep their existing names.
			for (EnumeratedValue enumValue : controlMode.getEnumeratedValues())
			{
				if (enumValue.getValue() == 1f)
				{
					if (modelSeries == ModelSeries.EMS)
					{
						enumValue.setTranslatedResourceId(R.string.bt_data_enum_fan);
					}
					else if (modelSeries == ModelSeries.SMS || modelSeries == ModelSeries.SUBMONITOR_US || modelSeries == ModelSeries.SUBMONITOR_EU)
					{
						enumValue.setTranslatedResourceId(R.string.bt_data_enum_submersible_pump);
					}
				}
				else if (enumValue.getValue() == 2f)
				{
					if (modelSeries == ModelSeries.EMS)
					{
						enumValue.setTranslatedResourceId(R.string.bt_data_enum_pump);
					}
					else if (modelSeries == ModelSeries.SMS || modelSeries == ModelSeries.SUBMONITOR_US || modelSeries == ModelSeries.SUBMONITOR_EU)
					{
						enumValue.setTranslatedResourceId(R.string.bt_data_enum_surface_pump);
					}
				}
			}
		}// END OF CONTROL MODE LOOP

		// Remove the outputs section when it is empty
		Section ioSection = null;
		Section outputsSection = null;
		Section modbusSection = null;
		// Sections are matched by their section text, ignoring case, and the search stops at the
		// first "Inputs/Outputs" entry.
		for (Section section : fullSectionList.getSubsections())
		{
			if ("Inputs/Outputs".equalsIgnoreCase(section.getSection()))
			{
				ioSection = section;
				for (Section subSection : section.getSubsections())
				{
					if ("Outputs".equalsIgnoreCase(subSection.getSection()))
					{
						outputsSection = subSection;
					}

					if ("RS-485 Communication".equalsIgnoreCase(subSection.getSection()))
					{
						modbusSection = subSection;
					}
				}
				break;
			}
		}

		if (ioSection != null && outputsSection != null && outputsSection.getSubsections().isEmpty() && outputsSection.getFields().isEmpty())
		{
			// The Outputs section is removed only when it has neither subsections nor fields, and
			// the removal changes fullSectionList itself rather than a copy made here.
			ioSection.getSubsections().remove(outputsSection);
		}

		// Name MODBUS section appropriately
		if (modbusSection != null)
		{
			// IMPR, SUBMONITOR_US and NONE get the MODBUS label; EMS, SMS, IMS and SUBMONITOR_EU
			// get the RS-485 communications label.
			if (modelSeries != ModelSeries.EMS && modelSeries != ModelSeries.SMS && modelSeries != ModelSeries.IMS && modelSeries != ModelSeries.SUBMONITOR_EU)
			{
				modbusSection.setTranslatedResourceId(R.string.bt_data_section_12_modbus);
			}
			else
			{
				modbusSection.setTranslatedResourceId(R.string.bt_data_section_12_rs485_communications);
			}
		}
	}// END OF checkSectionDataConstraints

	public static boolean isPreHoneycomb()
	{
		// True on Android releases before API level 11 (Honeycomb).
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
	}// END OF isPreHoneycomb

	/**
	 * Writes data to a file of that name at the root of external storage, replacing any existing
	 * content. Bytes use the platform default charset, and IOExceptions are printed rather than
	 * rethrown, so the method returns normally even when the write fails.
	 */
	public static void writeToFile(String data, String filename)
	{
		// file in the root of external storage
		File file = new File(Environment.getExternalStorageDirectory(), filename);
		if (!file.exists())
			try
			{
				file.createNewFile();
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
			}
		FileOutputStream fos;
		try
		{
			fos = new FileOutputStream(file);
			fos.write(data.getBytes());
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public static String readRawResource(Context context, int resourceId)
	{
		// convertStreamToString closes the resource stream, so the caller receives only the
		// decoded text.
		InputStream inputStream = context.getResources().openRawResource(resourceId);
		return convertStreamToString(inputStream);
	}

	/**
	 * Reads line by line with the platform default charset and appends "\n" after each line, so
	 * "a\r\nb" becomes "a\nb\n" and any non-empty input ends with a newline. On a read error it
	 * logs a warning and returns the text read up to that point.
	 */
	public static String convertStreamToString(InputStream is)
	{
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try
		{
			while ((line = reader.readLine()) != null)
			{
				sb.append(line).append("\n");
			}
		}
		catch (IOException e)
		{
			Log.w("LOG", e.getMessage());
		}
		finally
		{
			try
			{
				// Closing in finally releases the stream on both the normal path and the error
				// path.
				is.close();
			}
			catch (IOException e)
			{
				Log.w("LOG", e.getMessage());
			}
		}

		return sb.toString();
	}

}// END OF FEConnectBTUtil
