<?xml version="1.0" encoding="UTF-8"?>
<!-- Table of contents of one help content (backend/version/language): turns toc/backendTOC.xml
     (TOC with Header/Title and a Body of nested Book and Entry elements) into ohmenu.xml as
     NavigationDataSource reads it: a root with the attribute Title; book elements with Title
     (and href); entry elements with the help id as ID and the title as text. Type is kept
     (wwwlink marks a web link). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="xml" encoding="UTF-8"/>

	<xsl:template match="/TOC">
		<ohmenu Title="{normalize-space(Header/Title)}">
			<xsl:apply-templates select="Body/Book|Body/Entry"/>
		</ohmenu>
	</xsl:template>

	<xsl:template match="Book">
		<book Title="{normalize-space(Title)}">
			<xsl:copy-of select="@Type|@href"/>
			<xsl:apply-templates select="Book|Entry"/>
		</book>
	</xsl:template>

	<xsl:template match="Entry">
		<entry ID="{Link/@href}">
			<xsl:copy-of select="@Type"/>
			<xsl:value-of select="normalize-space(Link)"/>
		</entry>
	</xsl:template>
</xsl:stylesheet>
