/*
 * Builds a student-import template in two forms, CSV text and a SpreadsheetML workbook saved under
 * an .xls name, shares one of them through an Android chooser, and parses CSV text back into
 * student rows. shareExcelTemplate picks one of the two generators from a flag and writes its
 * UTF-8 bytes into the cache directory. It then exposes that file through a FileProvider content
 * URI. parseCsvContent runs independently of the generators on any CSV text and accepts the column
 * order the CSV generator writes, with or without the leading NO column. No state is kept between
 * calls; each method rebuilds its output from fixed text.
 */
package com.example.core.util

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.core.content.FileProvider

import java.io.File
import java.io.FileOutputStream
import java.nio.charset.StandardCharsets

/**
 * Utilitas Unduh Template Excel Resmi untuk Import Data Siswa.
 *
 * Menyediakan file representasi spreadsheet SpreadsheetML (.xls) dan CSV yang memiliki
 * baris judul instruksi, format kolom rapih, serta data contoh siap pakai.
 */
object ExcelTemplateHelper {

    /**
     * Menghasilkan konten CSV (Comma Separated Values) standar.
     */
    fun generateCsvTemplateContent(): String {
        // The header must stay the first line, because that line is the only one parseCsvContent
        // skips unconditionally. Its nine columns put NO first, so the parser detects the sequence
        // number and shifts every field by one.
        val sb = StringBuilder()
        sb.append("NO,NIS,NISN,NAMA_LENGKAP,JENIS_KELAMIN,NO_HP_SISWA,NAMA_ORANG_TUA,NO_WA_ORANG_TUA,SALDO_AWAL_TABUNGAN\n")
        // Each sample row starts with a one-digit sequence number, so parsing this text yields
        // five rows with nis taken from the second column. The balance in the last column is a
        // plain integer without separators.
        sb.append("1,202611001,0081234567,Andi Pratama,L,081234567801,Bpk. Joko Pratama,081298765401,50000\n")
        sb.append("2,202611002,0081234568,Budi Santoso,L,081234567802,Bpk. Hendro Santoso,081298765402,100000\n")
        sb.append("3,202611003,0081234569,Citra Lestari,P,081234567803,Ibu Ratna Dewi,081298765403,75000\n")
        sb.append("4,202611004,0081234570,Dimas Setiawan,L,081234567804,Bpk. Agus Setiawan,081298765404,25000\n")
        sb.append("5,202611005,0081234571,Eka Nurul Aini,P,081234567805,Ibu Siti Aminah,081298765405,50000\n")
        // Every line, including the last, ends with a newline, so lines() produces a trailing
        // empty string that the parser drops as blank.
        return sb.toString()
    }

    /**
     * Menghasilkan konten Excel XML (Microsoft Excel SpreadsheetML) yang sangat cantik.
     * - Memiliki judul tebal dan baris petunjuk pengisian.
     * - Menggunakan header tebal berwarna (latar indigo, teks putih) rata tengah.
     * - Lebar kolom teratur agar siap ketik di Excel.
     * - Memiliki kolom khusus "NO_WA_ORANG_TUA" untuk integrasi notifikasi tagihan otomatis.
     */
    fun generateExcelXmlTemplate(): String {
        // Returned as one raw string, so Kotlin applies no escaping and XML entities such as &amp;
        // and &quot; must stay encoded by hand. Every Cell's StyleID refers to a Style ID defined
        // in the Styles block, so renaming a style means changing both places. Identifiers and
        // phone numbers are written as String data, which keeps leading zeros, while the balance
        // uses Number data with a currency format. The three rows above the header merge across 8
        // extra cells, giving nine columns to match ExpandedColumnCount. The last row is left
        // blank apart from its number and a zero balance.
        return """<?xml version="1.0" encoding="UTF-8"?>
<?mso-application progid="Excel.Sheet"?>
<Workbook xmlns="urn:schemas-microsoft-com:office:spreadsheet"
 xmlns:o="urn:schemas-microsoft-com:office:office"
 xmlns:x="urn:schemas-microsoft-com:office:excel"
 xmlns:ss="urn:schemas-microsoft-com:office:spreadsheet"
 xmlns:html="http://www.w3.org/TR/REC-html40">
 <Styles>
  <Style ss:ID="Default" ss:Name="Normal">
   <Alignment ss:Vertical="Center"/>
   <Borders/>
   <Font ss:FontName="Calibri" x:Family="Swiss" ss:Size="11" ss:Color="#0F172A"/>
   <Interior/>
   <NumberFormat/>
   <Protection/>
  </Style>
  <Style ss:ID="Title">
   <Font ss:FontName="Calibri" x:Family="Swiss" ss:Size="16" ss:Bold="1" ss:Color="#1E1B4B"/>
   <Alignment ss:Horizontal="Left" ss:Vertical="Center"/>
  </Style>
  <Style ss:ID="SubTitle">
   <Font ss:FontName="Calibri" x:Family="Swiss" ss:Size="11" ss:Italic="1" ss:Color="#475569"/>
  </Style>
  <Style ss:ID="Header">
   <Alignment ss:Horizontal="Center" ss:Vertical="Center" ss:WrapText="1"/>
   <Borders>
    <Border ss:Position="Bottom" ss:LineStyle="Continuous" ss:Weight="1" ss:Color="#CBD5E1"/>
    <Border ss:Position="Left" ss:LineStyle="Continuous" ss:Weight="1" ss:Color="#CBD5E1"/>
    <Border ss:Position="Right" ss:LineStyle="Continuous" ss:Weight="1" ss:Color="#CBD5E1"/>
    <Border ss:Position="Top" ss:LineStyle="Continuous" ss:Weight="1" ss:Color="#CBD5E1"/>
   </Borders>
   <Font ss:FontName="Calibri" x:Family="Swiss" ss:Size="11" ss:Bold="1" ss:Color="#FFFFFF"/>
   <Interior ss:Color="#4F46E5" ss:Pattern="Solid"/>
  </Style>
  <Style ss:ID="HeaderWhatsApp">
   <Alignment ss:Horizontal="Center" ss:Vertical="Center" ss:WrapText="1"/>
   <Borders>
    <Border ss:Position="Bottom" ss:LineStyle="Continuous" ss:Weight="1" ss:Color="#CBD5E1"/>
    <Border ss:Position="Left" ss:LineStyle="Continuous" ss:Weight="1" ss:Color="#CBD5E1"/>
    <Border ss:Position="Right" ss:LineStyle="Continuous" ss:Weight="1" ss:Color="#CBD5E1"/>
    <Border ss:Position="Top" ss:LineStyle="Continuous" ss:Weight="1" ss:Color="#CBD5E1"/>
   </Borders>
   <Font ss:FontName="Calibri" x:Family="Swiss" ss:Size="11" ss:Bold="1" ss:Color="#FFFFFF"/>
   <Interior ss:Color="#059669" ss:Pattern="Solid"/>
  </Style>
  <Style ss:ID="DataCenter">
   <Alignment ss:Horizontal="Center" ss:Vertical="Center"/>
   <Borders>
    <Border ss:Position="Bottom" ss:LineStyle="Continuous" ss:Weight="1" ss:Color="#E2E8F0"/>
    <Border ss:Position="Left" ss:LineStyle="Continuous" ss:Weight="1" ss:Color="#E2E8F0"/>
    <Border ss:Position="Right" ss:LineStyle="Continuous" ss:Weight="1" ss:Color="#E2E8F0"/>
    <Border ss:Position="Top" ss:LineStyle="Continuous" ss:Weight="1" ss:Color="#E2E8F0"/>
   </Borders>
  </Style>
  <Style ss:ID="DataText">
   <Alignment ss:Horizontal="Left" ss:Vertical="Center"/>
   <Borders>
    <Border ss:Position="Bottom" ss:LineStyle="Continuous" ss:Weight="1" ss:Color="#E2E8F0"/>
    <Border ss:Position="Left" ss:LineStyle="Continuous" ss:Weight="1" ss:Color="#E2E8F0"/>
    <Border ss:Position="Right" ss:LineStyle="Continuous" ss:Weight="1" ss:Color="#E2E8F0"/>
    <Border ss:Position="Top" ss:LineStyle="Continuous" ss:Weight="1" ss:Color="#E2E8F0"/>
   </Borders>
   <NumberFormat ss:Format="@"/>
  </Style>
  <Style ss:ID="DataWhatsApp">
   <Alignment ss:Horizontal="Center" ss:Vertical="Center"/>
   <Borders>
    <Border ss:Position="Bottom" ss:LineStyle="Continuous" ss:Weight="1" ss:Color="#E2E8F0"/>
    <Border ss:Position="Left" ss:LineStyle="Continuous" ss:Weight="1" ss:Color="#E2E8F0"/>
    <Border ss:Position="Right" ss:LineStyle="Continuous" ss:Weight="1" ss:Color="#E2E8F0"/>
    <Border ss:Position="Top" ss:LineStyle="Continuous" ss:Weight="1" ss:Color="#E2E8F0"/>
   </Borders>
   <Font ss:FontName="Calibri" x:Family="Swiss" ss:Size="11" ss:Color="#047857" ss:Bold="1"/>
   <NumberFormat ss:Format="@"/>
  </Style>
  <Style ss:ID="DataCurrency">
   <Alignment ss:Horizontal="Right" ss:Vertical="Center"/>
   <Borders>
    <Border ss:Position="Bottom" ss:LineStyle="Continuous" ss:Weight="1" ss:Color="#E2E8F0"/>
    <Border ss:Position="Left" ss:LineStyle="Continuous" ss:Weight="1" ss:Color="#E2E8F0"/>
    <Border ss:Position="Right" ss:LineStyle="Continuous" ss:Weight="1" ss:Color="#E2E8F0"/>
    <Border ss:Position="Top" ss:LineStyle="Continuous" ss:Weight="1" ss:Color="#E2E8F0"/>
   </Borders>
   <NumberFormat ss:Format="&quot;Rp &quot;#,##0"/>
  </Style>
 </Styles>
 <Worksheet ss:Name="Template Import Siswa">
  <Table ss:ExpandedColumnCount="9" ss:DefaultRowHeight="20">
   <Column ss:Width="40"/>
   <Column ss:Width="80"/>
   <Column ss:Width="100"/>
   <Column ss:Width="180"/>
   <Column ss:Width="80"/>
   <Column ss:Width="110"/>
   <Column ss:Width="170"/>
   <Column ss:Width="130"/>
   <Column ss:Width="120"/>

   <Row ss:Height="28">
    <Cell ss:MergeAcross="8" ss:StyleID="Title"><Data ss:Type="String">TEMPLATE IMPORT DATA SISWA &amp; NO. WA ORANG TUA</Data></Cell>
   </Row>
   <Row ss:Height="18">
    <Cell ss:MergeAcross="8" ss:StyleID="SubTitle"><Data ss:Type="String">SEKOLAH CONTOH JAYA • KELAS XI PSPT • SISTEM TABUNGAN KELAS</Data></Cell>
   </Row>
   <Row ss:Height="18">
    <Cell ss:MergeAcross="8" ss:StyleID="SubTitle"><Data ss:Type="String">Petunjuk: Jangan ubah judul kolom pada baris ke-4. Kolom NO_WA_ORANG_TUA diawali 08... atau 628...</Data></Cell>
   </Row>
   <Row ss:Height="26">
    <Cell ss:StyleID="Header"><Data ss:Type="String">NO</Data></Cell>
    <Cell ss:StyleID="Header"><Data ss:Type="String">NIS</Data></Cell>
    <Cell ss:StyleID="Header"><Data ss:Type="String">NISN</Data></Cell>
    <Cell ss:StyleID="Header"><Data ss:Type="String">NAMA_LENGKAP</Data></Cell>
    <Cell ss:StyleID="Header"><Data ss:Type="String">GENDER (L/P)</Data></Cell>
    <Cell ss:StyleID="Header"><Data ss:Type="String">NO_HP_SISWA</Data></Cell>
    <Cell ss:StyleID="Header"><Data ss:Type="String">NAMA_ORANG_TUA</Data></Cell>
    <Cell ss:StyleID="HeaderWhatsApp"><Data ss:Type="String">NO_WA_ORANG_TUA</Data></Cell>
    <Cell ss:StyleID="Header"><Data ss:Type="String">SALDO_AWAL</Data></Cell>
   </Row>

   <!-- CONTOH DATA 1 -->
   <Row>
    <Cell ss:StyleID="DataCenter"><Data ss:Type="Number">1</Data></Cell>
    <Cell ss:StyleID="DataCenter"><Data ss:Type="String">202611001</Data></Cell>
    <Cell ss:StyleID="DataCenter"><Data ss:Type="String">0081234567</Data></Cell>
    <Cell ss:StyleID="DataText"><Data ss:Type="String">Andi Pratama</Data></Cell>
    <Cell ss:StyleID="DataCenter"><Data ss:Type="String">L</Data></Cell>
    <Cell ss:StyleID="DataCenter"><Data ss:Type="String">081234567801</Data></Cell>
    <Cell ss:StyleID="DataText"><Data ss:Type="String">Bpk. Joko Pratama</Data></Cell>
    <Cell ss:StyleID="DataWhatsApp"><Data ss:Type="String">081298765401</Data></Cell>
    <Cell ss:StyleID="DataCurrency"><Data ss:Type="Number">50000</Data></Cell>
   </Row>

   <!-- CONTOH DATA 2 -->
   <Row>
    <Cell ss:StyleID="DataCenter"><Data ss:Type="Number">2</Data></Cell>
    <Cell ss:StyleID="DataCenter"><Data ss:Type="String">202611002</Data></Cell>
    <Cell ss:StyleID="DataCenter"><Data ss:Type="String">0081234568</Data></Cell>
    <Cell ss:StyleID="DataText"><Data ss:Type="String">Budi Santoso</Data></Cell>
    <Cell ss:StyleID="DataCenter"><Data ss:Type="String">L</Data></Cell>
    <Cell ss:StyleID="DataCenter"><Data ss:Type="String">081234567802</Data></Cell>
    <Cell ss:StyleID="DataText"><Data ss:Type="String">Bpk. Hendro Santoso</Data></Cell>
    <Cell ss:StyleID="DataWhatsApp"><Data ss:Type="String">081298765402</Data></Cell>
    <Cell ss:StyleID="DataCurrency"><Data ss:Type="Number">100000</Data></Cell>
   </Row>

   <!-- CONTOH DATA 3 -->
   <Row>
    <Cell ss:StyleID="DataCenter"><Data ss:Type="Number">3</Data></Cell>
    <Cell ss:StyleID="DataCenter"><Data ss:Type="String">202611003</Data></Cell>
    <Cell ss:StyleID="DataCenter"><Data ss:Type="String">0081234569</Data></Cell>
    <Cell ss:StyleID="DataText"><Data ss:Type="String">Citra Lestari</Data></Cell>
    <Cell ss:StyleID="DataCenter"><Data ss:Type="String">P</Data></Cell>
    <Cell ss:StyleID="DataCenter"><Data ss:Type="String">081234567803</Data></Cell>
    <Cell ss:StyleID="DataText"><Data ss:Type="String">Ibu Ratna Dewi</Data></Cell>
    <Cell ss:StyleID="DataWhatsApp"><Data ss:Type="String">081298765403</Data></Cell>
    <Cell ss:StyleID="DataCurrency"><Data ss:Type="Number">75000</Data></Cell>
   </Row>

   <!-- CONTOH DATA 4 -->
   <Row>
    <Cell ss:StyleID="DataCenter"><Data ss:Type="Number">4</Data></Cell>
    <Cell ss:StyleID="DataCenter"><Data ss:Type="String">202611004</Data></Cell>
    <Cell ss:StyleID="DataCenter"><Data ss:Type="String">0081234570</Data></Cell>
    <Cell ss:StyleID="DataText"><Data ss:Type="String">Dimas Setiawan</Data></Cell>
    <Cell ss:StyleID="DataCenter"><Data ss:Type="String">L</Data></Cell>
    <Cell ss:StyleID="DataCenter"><Data ss:Type="String">081234567804</Data></Cell>
    <Cell ss:StyleID="DataText"><Data ss:Type="String">Bpk. Agus Setiawan</Data></Cell>
    <Cell ss:StyleID="DataWhatsApp"><Data ss:Type="String">081298765404</Data></Cell>
    <Cell ss:StyleID="DataCurrency"><Data ss:Type="Number">25000</Data></Cell>
   </Row>

   <!-- CONTOH DATA 5 -->
   <Row>
    <Cell ss:StyleID="DataCenter"><Data ss:Type="Number">5</Data></Cell>
    <Cell ss:StyleID="DataCenter"><Data ss:Type="String">202611005</Data></Cell>
    <Cell ss:StyleID="DataCenter"><Data ss:Type="String">0081234571</Data></Cell>
    <Cell ss:StyleID="DataText"><Data ss:Type="String">Eka Nurul Aini</Data></Cell>
    <Cell ss:StyleID="DataCenter"><Data ss:Type="String">P</Data></Cell>
    <Cell ss:StyleID="DataCenter"><Data ss:Type="String">081234567805</Data></Cell>
    <Cell ss:StyleID="DataText"><Data ss:Type="String">Ibu Siti Aminah</Data></Cell>
    <Cell ss:StyleID="DataWhatsApp"><Data ss:Type="String">081298765405</Data></Cell>
    <Cell ss:StyleID="DataCurrency"><Data ss:Type="Number">50000</Data></Cell>
   </Row>

   <!-- BARIS KOSONG UNTUK PENGISIAN PENGGUNA -->
   <Row>
    <Cell ss:StyleID="DataCenter"><Data ss:Type="Number">6</Data></Cell>
    <Cell ss:StyleID="DataCenter"><Data ss:Type="String"></Data></Cell>
    <Cell ss:StyleID="DataCenter"><Data ss:Type="String"></Data></Cell>
    <Cell ss:StyleID="DataText"><Data ss:Type="String"></Data></Cell>
    <Cell ss:StyleID="DataCenter"><Data ss:Type="String"></Data></Cell>
    <Cell ss:StyleID="DataCenter"><Data ss:Type="String"></Data></Cell>
    <Cell ss:StyleID="DataText"><Data ss:Type="String"></Data></Cell>
    <Cell ss:StyleID="DataWhatsApp"><Data ss:Type="String"></Data></Cell>
    <Cell ss:StyleID="DataCurrency"><Data ss:Type="Number">0</Data></Cell>
   </Row>
  </Table>
 </Worksheet>
</Workbook>"""
    }

    /**
     * Membuat file template (.xls Excel atau .csv) di cache dir dan membukanya untuk Share/Send otomatis.
     * @param asExcelFile True = ekspor SpreadsheetML (xls), False = ekspor CSV.
     * @return File dokumen template yang telah dibuat.
     */
    fun shareExcelTemplate(context: Context, asExcelFile: Boolean = true): File {
        // Each format always uses the same file name, so every call overwrites the previous
        // template of that format in the cache directory.
        val fileName = if (asExcelFile) "Template_Import_Siswa_TabunganKelas.xls" else "Template_Import_Siswa_TabunganKelas.csv"
        val file = File(context.cacheDir, fileName)

        // use closes the stream even if write throws. An IOException from opening or writing
        // propagates to the caller before any intent is built.
        FileOutputStream(file).use { fos ->
            if (asExcelFile) {
                // Both branches encode as UTF-8, which matches the encoding declared in the XML
                // prolog.
                fos.write(generateExcelXmlTemplate().toByteArray(StandardCharsets.UTF_8))
            } else {
                fos.write(generateCsvTemplateContent().toByteArray(StandardCharsets.UTF_8))
            }
        }

        // The authority is the package name plus a suffix. A provider must be registered under
        // exactly that authority with a path covering the cache directory, otherwise getUriForFile
        // throws IllegalArgumentException.
        val uri: Uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val shareIntent = Intent(Intent.ACTION_SEND).apply {
            // The MIME type is chosen by the same flag as the file name, so the type and the
            // extension always agree.
            type = if (asExcelFile) "application/vnd.ms-excel" else "text/csv"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, "Template Excel Import Data Siswa & No WA Ortu")
            putExtra(Intent.EXTRA_TEXT, "Template resmi import data siswa SEKOLAH CONTOH JAYA (Kelas XI PSPT) dilengkapi kolom Nomor WhatsApp Orang Tua untuk integrasi notifikasi tagihan otomatis.")
            // The file lives in this app's private cache, and without this grant the chosen app
            // could not read the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        val chooser = Intent.createChooser(shareIntent, "Unduh / Bagikan Template Excel Siswa")
        // NEW_TASK lets startActivity succeed when the context passed in is not an Activity, such
        // as an application context.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
        // The file is returned as soon as the chooser is launched, not after the user finishes
        // sharing.
        return file
    }

    /**
     * Satu baris data siswa hasil import CSV.
     */
    data class ImportedStudentRow(
        val nis: String,
        val nisn: String,
        val fullName: String,
        val gender: String,
        val phone: String,
        val parentName: String,
        val parentPhone: String,
        val initialSavings: Long
    )

    /**
     * Mengurai teks CSV ke list Objek [ImportedStudentRow] yang mendukung kolom No WA.
     */
    fun parseCsvContent(content: String): List<ImportedStudentRow> {
        /**
         * lines() splits on \n, \r\n and \r, so text saved with Windows line endings parses the
         * same way.
         */
        val lines = content.lines()
        val rows = mutableListOf<ImportedStudentRow>()
        for ((index, line) in lines.withIndex()) {
            // Only the first line is treated as a header. Any further title lines are parsed like
            // data and survive only if they yield a non-blank name and NIS.
            if (index == 0) continue // Lewati Header CSV
            if (line.isBlank()) continue

            // Pisahkan kolom dengan titik koma bila ada, selain itu dengan koma
            val delimiter = if (line.contains(";")) ";" else ","
            // The delimiter is chosen per line: a line containing any semicolon is split only on
            // semicolons, otherwise on commas. Each field is trimmed, so spaces around a delimiter
            // do not end up in the values.
            val cols = line.split(delimiter).map { it.trim() }

            // Lines with fewer than four columns are dropped silently. In longer lines, missing
            // trailing columns fall back through getOrNull to empty text or a zero balance.
            if (cols.size >= 4) {
                // Jika kolom pertama berupa nomor urut (maks. 3 digit), data dimulai dari kolom kedua
                val isNewFormat = cols[0].toIntOrNull() != null && cols[0].length <= 3
                // Example: the template row "1,202611001,..." has cols[0] = "1", an integer of
                // length 1, so the offset is 1 and nis comes from cols[1]. A row that starts
                // directly with "202611001" has a first column nine characters long, so the offset
                // is 0 and nis is cols[0].
                val colOffset = if (isNewFormat) 1 else 0

                val nis = cols.getOrNull(0 + colOffset) ?: ""
                val nisn = cols.getOrNull(1 + colOffset) ?: ""
                val fullName = cols.getOrNull(2 + colOffset) ?: ""
                // Uppercasing here lets values such as "p" or "perempuan" match the gender check
                // further down.
                val gender = cols.getOrNull(3 + colOffset)?.uppercase() ?: ""
                val phone = cols.getOrNull(4 + colOffset) ?: ""
                val parentName = cols.getOrNull(5 + colOffset) ?: ""
                val parentWa = cols.getOrNull(6 + colOffset) ?: ""
                val savingsStr = cols.getOrNull(7 + colOffset) ?: "0"
                // Every non-digit is removed before conversion, so "Rp 50.000" becomes 50000, and
                // a missing or digit-free value becomes 0. A digit string too long for Long also
                // gives 0 through toLongOrNull.
                val savings = savingsStr.replace(Regex("[^0-9]"), "").toLongOrNull() ?: 0L

                // A row needs both a name and a NIS; any other row is skipped without an error
                // being reported.
                if (fullName.isNotBlank() && nis.isNotBlank()) {
                    // Gender becomes P only for P or PEREMPUAN; every other value, including an
                    // empty one, becomes L.
                    rows.add(
                        ImportedStudentRow(
                            nis = nis,
                            nisn = nisn,
                            fullName = fullName,
                            gender = if (gender == "P" || gender == "PEREMPUAN") "P" else "L",
                            phone = phone,
                            parentName = parentName,
                            parentPhone = parentWa,
                            initialSavings = savings
                        )
                    )
                }
            }
        }
        /**
         * Rows are returned in file order, and input that is empty or has only a header gives an
         * empty list.
         */
        return rows
    }
}
