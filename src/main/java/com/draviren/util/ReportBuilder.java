/*
 * Compiles a JasperReports design from the upload folder, fills it from the report's own
 * connection and exports the result in one of four formats. The output file is named after the
 * report instance. Each export method calls fill first, so the connection is closed before
 * exporting begins, and a failed fill writes no file.
 */
package com.draviren.util;

import com.draviren.domain.Report;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;
import net.sf.jasperreports.poi.export.JRXlsExporter;

/**
 * Runs a report's design file (a JasperReports design in the upload folder) on the report's
 * connection and writes the result into the report generation folder.
 */
public class ReportBuilder {

	static{
		// Report expressions compile against the jars beside JasperReports' own (the web app's
		// WEB-INF/lib), which the host's class path lacks.
		StringBuilder cp = new StringBuilder(System.getProperty("java.class.path"));
		// Adds every entry in the folder of the JasperReports jar to the compiler class path. Any
		// failure here, such as a missing code source, only prints the stack trace and leaves the
		// plain class path.
		try{
			File[] jars = new File(JasperReport.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile().listFiles();
			for(int i = 0; jars != null && i < jars.length; i++){
				cp.append(File.pathSeparator).append(jars[i].getPath());
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		// Set on the default context once per class load, so every report compiled through that
		// context in this JVM uses this class path.
		DefaultJasperReportsContext.getInstance().setProperty("net.sf.jasperreports.compiler.classpath", cp.toString());
	}

	/**
	 * Compiles the template, fills it with the parameters and closes the report's connection.
	 */
	private static JasperPrint fill(Report report, Map parameters) throws Exception{
		try{
			JasperReport design = JasperCompileManager.compileReport(
				new File(Config.getInstance().uploadFolder, report.getTemplate()).getPath());
			// The parameters are copied, so entries the filler adds do not reach the caller's map.
			return JasperFillManager.fillReport(design, new HashMap(parameters), report.getConnection());
		}finally{
			// Runs whether compiling or filling succeeds or throws, so the report's connection is
			// closed in both cases.
			report.closeConnection();
		}
	}

	private static String outputFile(Report report){
		// The instance name is used exactly as given, so reports with the same instance name
		// overwrite the same file.
		return new File(Config.REPORT_GENERATION_FOLDER, report.getInstanceName()).getPath();
	}

	public static String generatePDFReportToFile(Report report, Map parameters) throws Exception{
		String file = outputFile(report);
		JasperExportManager.exportReportToPdfFile(fill(report, parameters), file);
		return file;
	}

	public static String generateXLSReportToFile(Report report, Map parameters) throws Exception{
		String file = outputFile(report);
		JRXlsExporter exporter = new JRXlsExporter();
		exporter.setExporterInput(new SimpleExporterInput(fill(report, parameters)));
		exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(file));
		exporter.exportReport();
		return file;
	}

	public static String generateHTMLReportToFile(Report report, Map parameters) throws Exception{
		String file = outputFile(report);
		JasperExportManager.exportReportToHtmlFile(fill(report, parameters), file);
		return file;
	}

	public static String generateXMLReportToFile(Report report, Map parameters) throws Exception{
		String file = outputFile(report);
		// Passing false keeps images out of the XML rather than embedding them.
		JasperExportManager.exportReportToXmlFile(fill(report, parameters), file, false);
		return file;
	}
}
